/*
 * Builds one Gson at class load with JsonObjectDeserializer registered for Map<String, ? extends
 * Object>, and returns that same instance to every caller; the adapter is used only when a lookup
 * asks for that map type.
 */
package com.syvonix.finochat.repository;

import com.syvonix.finochat.util.JsonObjectDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class SecondaryCallHolder {

    private final static Gson gson;

    static {
        gson = new GsonBuilder()
                .registerTypeAdapter(new TypeToken<Map<String, ? extends Object>>() {
                }.getType(), new JsonObjectDeserializer())
                .create();
    }

    public static final Gson getGson() {
        return gson;
    }
}
