/*
 * Gson deserializer that turns a JSON tree into plain Java values by recursion. Objects become
 * LinkedTreeMap, which keeps key insertion order; arrays become ArrayList; strings and booleans
 * stay as they are; numbers become Long or Double. deserialize passes through deserializeToMap,
 * which types the top-level result as a map.
 */
package com.syvonix.finochat.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonObjectDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeToMap(json, typeOfT, context);
    }

    public Map<String, Object> deserializeToMap(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return (Map<String, Object>)toJavaObject(json);
    }

    public Object toJavaObject(JsonElement json) {
        // Each array element and object value is converted by the same method, so nested
        // structures come back as nested lists and maps.
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            JsonArray array = json.getAsJsonArray();
            for (JsonElement element : array) {
                list.add(toJavaObject(element));
            }
            return list;
        } else if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedTreeMap<>();
            JsonObject object = json.getAsJsonObject();
            for (Map.Entry<String, JsonElement> element : object.entrySet()) {
                map.put(element.getKey(), toJavaObject(element.getValue()));
            }
            return map;
        } else if (json.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            } else if (jsonPrimitive.isString()) {
                return jsonPrimitive.getAsString();
            } else if (jsonPrimitive.isNumber()) {
                Number number = jsonPrimitive.getAsNumber();

                // Whole numbers become Long and others Double: 3.0 gives 3L and 2.5 gives 2.5.
                if (number.doubleValue() == number.longValue()) {
                    return number.longValue();
                } else {
                    return number.doubleValue();
                }
            }
        }
        // JSON null, and any element that matches none of the branches above, yields null.
        return null;
    }
}
