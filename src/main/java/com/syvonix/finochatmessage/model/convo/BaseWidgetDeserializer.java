/*
 * Gson adapter that picks the concrete widget class for a BaseWidget from its "type" field before
 * Gson builds it.
 */
package com.syvonix.finochatmessage.model.convo;

import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;
import com.syvonix.finochatmessage.model.convo.widget.ConvButton;
import com.syvonix.finochatmessage.model.convo.widget.ConvRadioButton;
import com.syvonix.finochatmessage.model.convo.widget.Widget;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

final class BaseWidgetDeserializer<T> implements JsonDeserializer<BaseWidget> {
    /**
     * Holds no state, so this one instance serves every deserialisation in ConvoLayoutFactory's
     * Gson.
     */
    public static final BaseWidgetDeserializer INSTANCE = new BaseWidgetDeserializer();

    @Override
    public final BaseWidget deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        Intrinsics.checkExpressionValueIsNotNull(json, "json");
        JsonElement typeElement = json.getAsJsonObject().get("type");
        // A JSON object with no "type" field fails here with an exception, before any class is
        // chosen.
        Intrinsics.checkExpressionValueIsNotNull(typeElement, "json.asJsonObject[\"type\"]");
        String typeName = typeElement.getAsString();
        Class widgetClass;
        // Matching is exact and case-sensitive. "button" gives ConvButton, "radioButton" gives
        // ConvRadioButton, and any other value, "Button" included, gives Widget.
        if (Intrinsics.areEqual(typeName, "button")) {
            widgetClass = ConvButton.class;
        } else if (Intrinsics.areEqual(typeName, "radioButton")) {
            widgetClass = ConvRadioButton.class;
        } else {
            CollectionsKt.listOf(new String[]{"footer", "header", "hypertext", "item", "kvlist", "line"}).contains(typeName);
            widgetClass = Widget.class;
        }

        // The call asks for the concrete class rather than BaseWidget, so Gson does not route it
        // back into this adapter.
        return (BaseWidget) context.deserialize(json, widgetClass);
    }
}
