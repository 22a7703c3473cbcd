/*
 * Converts conversation message JSON into a ConvoMessage through one shared Gson instance. That
 * Gson has type-picking adapters for widgets, button parameters, radio button parameters and
 * layouts, so polymorphic fields anywhere in the message are built as their concrete classes.
 * Callers reach it through Companion.toConvMessage.
 */
package com.syvonix.finochatmessage.model.convo;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage;
import com.syvonix.finochatmessage.model.convo.service.IConvoFactory;
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;
import com.syvonix.finochatmessage.model.convo.widget.ButtonParams;
import com.syvonix.finochatmessage.model.convo.widget.RadioButtonParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ConvoLayoutFactory extends IConvoFactory {
    private static final String LOG_TAG = ConvoLayoutFactory.class.getSimpleName();
    public static final Companion Companion = new Companion(null);

    /**
     * Each adapter is registered for its exact base type, so only fields declared as BaseWidget,
     * ButtonParams, RadioButtonParams or ConvoLayout pass through them. Fields declared as a
     * concrete subclass are built directly.
     */
    private static final Gson sGson = (new GsonBuilder()).registerTypeAdapter(BaseWidget.class, BaseWidgetDeserializer.INSTANCE).registerTypeAdapter(ButtonParams.class, ButtonParamsDeserializer.INSTANCE).registerTypeAdapter(RadioButtonParams.class, RadioButtonParamsDeserializer.INSTANCE).registerTypeAdapter(ConvoLayout.class, ConvoLayoutDeserializer.INSTANCE).create();

    public static final class Companion {
        private Companion() { }

        /**
         * Takes a marker argument that is never used and only forwards to the private constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final @NotNull ConvoMessage toConvMessage(@NotNull JsonElement json) {
            Intrinsics.checkParameterIsNotNull(json, "json");
            // A JsonNull input makes Gson return null, which the check below turns into an
            // exception rather than returning null.
            Object message = ConvoLayoutFactory.sGson.fromJson(json, ConvoMessage.class);
            Intrinsics.checkExpressionValueIsNotNull(message, "sGson.fromJson(json, ConvoMessage::class.java)");
            return (ConvoMessage) message;
        }
    }
}
