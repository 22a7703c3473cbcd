/*
 * Simple layout parameters: a style name (three style constants are given), message text, and
 * nullable duration and expiration numbers.
 */
package com.syvonix.finochatmessage.model.convo.models;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 简单布局数据参数结构
 */
public final class SimpleLayoutParams {
    /**
     * 简单消息样式
     */
    @NotNull
    public static final String TYPE_PLAIN = "plain";

    /**
     * 警告消息样式
     */
    @NotNull
    public static final String TYPE_WARNING = "warning";

    /**
     * 错误消息样式
     */
    @NotNull
    public static final String TYPE_ERROR = "error";

    @Nullable
    public String type;

    @Nullable
    public String message;

    /**
     * Boxed Integer, so an absent duration stays null instead of becoming zero.
     */
    @Nullable
    public Integer duration;

    /**
     * Expiration timestamp
     */
    @Nullable
    public Long expiration;

    public static final Companion Companion = new Companion(null);
    /**
     * Companion holder without fields or methods; the public constructor forwards to the private
     * one and ignores its marker argument.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
