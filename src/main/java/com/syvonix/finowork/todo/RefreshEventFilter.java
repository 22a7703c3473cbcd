package com.syvonix.finowork.todo;

import com.syvonix.finowork.model.TodoRefreshEvent;

import d.g.b.Intrinsics;

import io.b.d.p;

import org.jetbrains.annotations.NotNull;

public final class RefreshEventFilter<T> implements p<Object> {
    public static final RefreshEventFilter INSTANCE = new RefreshEventFilter();

    @Override
    public final boolean test(@NotNull Object it) {
        Intrinsics.b(it, "it");
        return it instanceof TodoRefreshEvent;
    }
}
