package com.syvonix.finowork.todo;

import com.syvonix.finowork.model.TodoRefreshEvent;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public final class RefreshEventFilter<T> implements Predicate<Object> {
    public static final RefreshEventFilter INSTANCE = new RefreshEventFilter();

    @Override
    public final boolean test(@NotNull Object it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it instanceof TodoRefreshEvent;
    }
}
