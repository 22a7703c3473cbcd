/*
 * A checked exception that carries a JSON element with its message; the message goes to Exception
 * and is also kept in a field, and a getter returns the element.
 */
package com.syvonix.finochat.repository.matrix;

import com.google.gson.JsonElement;

import org.jetbrains.annotations.NotNull;

public final class JsonElementException extends Exception {
    @NotNull
    private final JsonElement jsonElement;
    @NotNull
    private final String msg;

    public JsonElementException(@NotNull JsonElement jsonElement, @NotNull String msg) {
        super(msg);
        this.jsonElement = jsonElement;
        this.msg = msg;
    }

    @NotNull
    public final JsonElement getJsonElement() {
        return jsonElement;
    }
}
