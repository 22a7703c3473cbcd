package com.syvonix.finowork.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TodoApi2 {
    @NotNull
    public static final TodoApi create() {
        TodoApi api = ApiClient.getRetrofit().create(TodoApi.class);
        if (api == null) {
            Intrinsics.throwNpe();
        }
        return api;
    }
}
