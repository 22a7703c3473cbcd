package com.syvonix.finochat.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.Nullable;

public final class JsonUtils2 {
    @Nullable
    public static final String getStringOrNull(@Nullable JsonElement $this$stringOrNull) {
        // Returns null for null, JsonNull, any JsonObject, and arrays whose size is not exactly 1.
        // A one-element array yields that element's string.
        if (($this$stringOrNull == null) || ($this$stringOrNull instanceof JsonNull) ||
                ($this$stringOrNull instanceof JsonObject) ||
                (($this$stringOrNull instanceof JsonArray)&&(((JsonArray)$this$stringOrNull).size() != 1))) {
            return null;
        }
        return $this$stringOrNull.getAsString();
    }
}
