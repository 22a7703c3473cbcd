/*
 * Kinds of command operation, each paired with the lowercase string returned by getValue.
 */
package com.syvonix.finochatmessage.model.command;

import org.jetbrains.annotations.NotNull;

public enum OperateType {
    Href("href"),
    Enter("enter"),
    Message("message");

    @NotNull
    private final String value;

    OperateType(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
