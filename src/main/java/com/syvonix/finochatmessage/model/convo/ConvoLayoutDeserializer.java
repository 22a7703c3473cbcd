/*
 * Gson adapter that picks the concrete ConvoLayout class from a layout's "type" field. It maps six
 * type names (assist, composite, linear, simple, grid and table) to their layout classes and lets
 * Gson's context build the chosen class. Every name it does not recognise is built as
 * ConvLinearLayout.
 */
package com.syvonix.finochatmessage.model.convo;

import com.syvonix.finochatmessage.model.convo.assist.AssistLayout;
import com.syvonix.finochatmessage.model.convo.composite.ConvCompositeLayout;
import com.syvonix.finochatmessage.model.convo.grid.ConvGridLayout;
import com.syvonix.finochatmessage.model.convo.linear.ConvLinearLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvSimpleLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;
import com.syvonix.finochatmessage.model.convo.table.ConvTableLayout;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

final class ConvoLayoutDeserializer<T> implements JsonDeserializer<ConvoLayout> {
    public static final ConvoLayoutDeserializer INSTANCE = new ConvoLayoutDeserializer();

    @Override
    public final ConvoLayout deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // A JSON object with no "type" field fails the check below with an exception, rather than
        // taking the linear default.
        Intrinsics.checkExpressionValueIsNotNull(json, "json");
        JsonElement typeElement = json.getAsJsonObject().get("type");
        Intrinsics.checkExpressionValueIsNotNull(typeElement, "json.asJsonObject[\"type\"]");
        String layoutType = typeElement.getAsString();
        Class layoutClass;
        if (layoutType != null) {
            // The switch runs on the string's hash code, and each case checks the exact name with
            // equals before returning. A hash match on a different string breaks out to the linear
            // default, as do unmatched names.
            switch(layoutType.hashCode()) {
                case -1408204183:
                    if (layoutType.equals("assist")) {
                        layoutClass = AssistLayout.class;
                        return (ConvoLayout)context.deserialize(json, layoutClass);
                    }
                    break;
                case -1399754105:
                    if (layoutType.equals("composite")) {
                        layoutClass = ConvCompositeLayout.class;
                        return (ConvoLayout)context.deserialize(json, layoutClass);
                    }
                    break;
                case -1102672091:
                    if (layoutType.equals("linear")) {
                        layoutClass = ConvLinearLayout.class;
                        return (ConvoLayout)context.deserialize(json, layoutClass);
                    }
                    break;
                case -902286926:
                    if (layoutType.equals("simple")) {
                        layoutClass = ConvSimpleLayout.class;
                        return (ConvoLayout)context.deserialize(json, layoutClass);
                    }
                    break;
                case 3181382:
                    // Names are case-sensitive: "grid" gives ConvGridLayout, while "Grid" gets no
                    // match and is built as ConvLinearLayout.
                    if (layoutType.equals("grid")) {
                        layoutClass = ConvGridLayout.class;
                        return (ConvoLayout)context.deserialize(json, layoutClass);
                    }
                    break;
                case 110115790:
                    if (layoutType.equals("table")) {
                        layoutClass = ConvTableLayout.class;
                        return (ConvoLayout)context.deserialize(json, layoutClass);
                    }
            }
        }

        // Unknown layout types fall back to the linear layout
        layoutClass = ConvLinearLayout.class;
        // The request names a concrete layout class rather than ConvoLayout, so Gson builds it
        // directly instead of calling this adapter again.
        return (ConvoLayout)context.deserialize(json, layoutClass);
    }
}
