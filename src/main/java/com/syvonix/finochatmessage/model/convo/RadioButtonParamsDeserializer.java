/*
 * Gson adapter for RadioButtonParams that always builds RadioButtonReplyParams, whatever the
 * "action" field holds.
 */
package com.syvonix.finochatmessage.model.convo;

import com.syvonix.finochatmessage.model.convo.widget.RadioButtonParams;
import com.syvonix.finochatmessage.model.convo.widget.RadioButtonReplyParams;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

final class RadioButtonParamsDeserializer<T> implements JsonDeserializer<RadioButtonParams> {
    public static final RadioButtonParamsDeserializer INSTANCE = new RadioButtonParamsDeserializer();

    @Override
    public final RadioButtonParams deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonElement actionElement = json.getAsJsonObject().get("action");
        String action;
        // A missing field and an explicit JSON null are both treated as no action. Neither changes
        // the class that is built.
        if (actionElement != null && !actionElement.isJsonNull()) {
            action = actionElement.getAsString();
        } else {
            action = null;
        }

        if (action != null && action.hashCode() == 108401386) {
            action.equals("reply");
        }

        // Every action is read as a reply
        Class paramsClass = RadioButtonReplyParams.class;
        // The concrete reply class is requested rather than RadioButtonParams, so Gson builds it
        // directly instead of calling this adapter again.
        return (RadioButtonParams)context.deserialize(json, paramsClass);
    }
}
