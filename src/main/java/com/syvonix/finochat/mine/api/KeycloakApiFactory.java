/*
 * Builds a KeycloakApi implementation from the shared Retrofit instance held by ApiClient,
 * throwing NullPointerException if creation yields null.
 */
package com.syvonix.finochat.mine.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class KeycloakApiFactory {

    @NotNull
    public static final KeycloakApi create() {
        KeycloakApi api = ApiClient.getRetrofit().create(KeycloakApi.class);
        if (api == null) {
            Intrinsics.throwNpe();
        }
        return api;
    }
}
