/*
 * Gson adapter that picks the concrete ButtonParams subclass from a button's "action" field. Known
 * actions map to their own parameter classes, and anything else becomes ReplyParams.
 */
package com.syvonix.finochatmessage.model.convo;

import com.syvonix.finochatmessage.model.convo.widget.ButtonParams;
import com.syvonix.finochatmessage.model.convo.widget.CommandParams;
import com.syvonix.finochatmessage.model.convo.widget.ReplyParams;
import com.syvonix.finochatmessage.model.convo.widget.RequestParams;
import com.syvonix.finochatmessage.model.convo.widget.TextParams;
import com.syvonix.finochatmessage.model.convo.widget.UrlParams;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

final class ButtonParamsDeserializer<T> implements JsonDeserializer<ButtonParams> {
    public static final ButtonParamsDeserializer INSTANCE = new ButtonParamsDeserializer();

    @Override
    public final ButtonParams deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonElement actionElement = json.getAsJsonObject().get("action");
        String action;
        // An absent field and an explicit JSON null both leave action null, which skips the switch
        // and reaches the reply default.
        if (actionElement != null && !actionElement.isJsonNull()) {
            action = actionElement.getAsString();
        } else {
            action = null;
        }

        Class paramsClass;
        if (action != null) {
            // The switch selects on the hash code, then each case confirms the exact string with
            // equals. A different string with the same hash breaks out and reaches the default.
            switch(action.hashCode()) {
                case -1263172891:
                    // Matching is case-sensitive: "openurl" gives UrlParams, while "OpenUrl" gets
                    // no match and is read as ReplyParams.
                    if (action.equals("openurl")) {
                        paramsClass = UrlParams.class;
                        return (ButtonParams)context.deserialize(json, paramsClass);
                    }
                    break;
                case 108401386:
                    if (action.equals("reply")) {
                        paramsClass = ReplyParams.class;
                        return (ButtonParams)context.deserialize(json, paramsClass);
                    }
                    break;
                case 950394699:
                    if (action.equals("command")) {
                        paramsClass = CommandParams.class;
                        return (ButtonParams)context.deserialize(json, paramsClass);
                    }
                    break;
                case 1095692943:
                    if (action.equals("request")) {
                        paramsClass = RequestParams.class;
                        return (ButtonParams)context.deserialize(json, paramsClass);
                    }
                    break;
                case 1248399541:
                    if (action.equals("sendtext")) {
                        paramsClass = TextParams.class;
                        return (ButtonParams)context.deserialize(json, paramsClass);
                    }
            }
        }

        // Missing or unknown actions are read as replies
        paramsClass = ReplyParams.class;
        // The concrete subclass is requested instead of ButtonParams, so Gson does not call this
        // adapter again for the same JSON.
        return (ButtonParams)context.deserialize(json, paramsClass);
    }
}
