/*
 * Builds a BotApi from the shared Retrofit instance of ApiClient, and throws a
 * NullPointerException if create returns null.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class BotApiProvider {

    @NotNull
    public static final BotApi createBotApi() {
        BotApi api = ApiClient.getRetrofit().create(BotApi.class);
        if (api == null) {
            Intrinsics.throwNpe();
        }

        return api;
    }
}
