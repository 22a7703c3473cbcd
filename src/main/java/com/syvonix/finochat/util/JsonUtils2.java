/*
 * Reads a Gson element as text, returning null for null, JSON null, objects and arrays whose size
 * is not one; primitives give their string form, and a one-element array gives its element's
 * string.
 */
package com.syvonix.finochat.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.Nullable;

public final class JsonUtils2 {
    @Nullable
    public static final String getStringOrNull(@Nullable JsonElement element) {
        if ((element == null) || (element instanceof JsonNull) ||
                (element instanceof JsonObject) ||
                ((element instanceof JsonArray)&&(((JsonArray)element).size() != 1))) {
            return null;
        }
        return element.getAsString();
    }
}
