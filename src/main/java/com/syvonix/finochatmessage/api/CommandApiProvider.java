/*
 * Builds a CommandApi from the shared Retrofit instance of ApiClient, and throws a
 * NullPointerException if create returns null.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CommandApiProvider {

    @NotNull
    public static final CommandApi createCommandApi() {
        CommandApi api = ApiClient.getRetrofit().create(CommandApi.class);
        if (api == null) {
            Intrinsics.throwNpe();
        }

        return api;
    }
}
