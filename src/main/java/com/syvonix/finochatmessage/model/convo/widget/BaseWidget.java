/*
 * Abstract base for widgets, holding only a nullable type string; constants give two widget type
 * names and five action names.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseWidget {
    @NotNull
    public static final String TYPE_BUTTON = "button";
    @NotNull
    public static final String TYPE_RADIO_BUTTON = "radioButton";

    /**
     * Action name values; ButtonParams, RadioButtonParams, AssistItemParams and WidgetParams each
     * declare an action string.
     */
    @NotNull
    public static final String ACTION_TEXT = "sendtext";
    @NotNull
    public static final String ACTION_REPLY = "reply";
    @NotNull
    public static final String ACTION_REQUEST = "request";
    @NotNull
    public static final String ACTION_COMMAND = "command";
    @NotNull
    public static final String ACTION_HREF = "openurl";

    @Nullable
    public String type;

    ///////////////////////////////////////////////////////////////////////
    // Companion
    ///////////////////////////////////////////////////////////////////////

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
