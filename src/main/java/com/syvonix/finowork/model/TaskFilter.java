/*
 * Four task-list filters, each carrying a display label string that getValue returns.
 */
package com.syvonix.finowork.model;

import org.jetbrains.annotations.NotNull;

public enum TaskFilter {
    UNFINISHED("未完成的"),
    FINISHED("已完成的"),
    SENDER("我发出的"),
    DO("我执行的");

    @NotNull
    private final String value;

    private TaskFilter(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
