/*
 * Reply parameters for a radio button: displayed value, raw JSON payload, a show string, and
 * optional visual fields, every field nullable.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import com.google.gson.JsonElement;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 单选框的动作类型为 reply 时，params参数中除 action 外，还有 value 和 payload 字段。
 *
 * value：单选框中显示的文字
 * payload：回复附带的内容
 */
public final class RadioButtonReplyParams extends RadioButtonParams {
    /**
     * Three constant values for the show field.
     */
    @NotNull
    public static final String SHOW_ALL = "all";
    @NotNull
    public static final String SHOW_RETAIL = "retail";
    @NotNull
    public static final String SHOW_STAFF = "staff";

    /**
     * The numbers and flags below are boxed, so an absent value stays null instead of becoming
     * zero or false.
     */
    @Nullable
    public String value;

    /**
     * Kept as a raw JsonElement, so the payload may be an object, array, primitive or JSON null.
     */
    @Nullable
    public JsonElement payload;

    /// All, Retail, Staff

    // 显示
    @Nullable
    public String show;

    // hide
    @Nullable
    public Boolean hide;

    // clickable
    @Nullable
    public Boolean clickable;

    // size
    @Nullable
    public Integer size;

    // height
    @Nullable
    public Integer height;

    // icon
    @Nullable
    public String icon;

    // background
    @Nullable
    public String background;

    // color
    @Nullable
    public String color;

    ///////////////////////////////////////////////////////////////////////
    // Companion
    ///////////////////////////////////////////////////////////////////////

    public static final Companion Companion = new Companion(null);

    /**
     * Companion holder without fields or methods; its public constructor only forwards to the
     * private one.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
