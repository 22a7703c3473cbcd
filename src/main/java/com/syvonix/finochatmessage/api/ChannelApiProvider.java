/*
 * Builds a ChannelApi from the shared Retrofit instance of ApiClient, and throws a
 * NullPointerException if create returns null.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ChannelApiProvider {

    @NotNull
    public static final ChannelApi createChannelApi() {
        ChannelApi api = ApiClient.getRetrofit().create(ChannelApi.class);
        if (api == null) {
            Intrinsics.throwNpe();
        }

        return api;
    }
}
