/*
 * Ways a command can return, each paired with the lowercase string returned by getValue.
 */
package com.syvonix.finochatmessage.model.command;

import org.jetbrains.annotations.NotNull;

public enum ReturnType {
    None("none"), Input("input"), Keyboard("keyboard");

    @NotNull
    private final String value;

    ReturnType(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
