/*
 * Builds a TaskApi implementation from the shared Retrofit instance held by ApiClient; if create
 * returns null, a NullPointerException is thrown instead of returning null.
 */
package com.syvonix.finowork.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TaskApi2 {
    @NotNull
    public static final TaskApi create() {
        TaskApi api = ApiClient.getRetrofit().create(TaskApi.class);
        if (api == null) {
            Intrinsics.throwNpe();
        }
        return api;
    }
}
