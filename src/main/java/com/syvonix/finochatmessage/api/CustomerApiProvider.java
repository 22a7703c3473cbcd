/*
 * Builds a CustomerApi from the shared Retrofit instance of ApiClient, and throws a
 * NullPointerException if create returns null.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CustomerApiProvider {

    @NotNull
    public static final CustomerApi createCustomerApi() {
        CustomerApi api = ApiClient.getRetrofit().create(CustomerApi.class);
        if (api == null) {
            Intrinsics.throwNpe();
        }

        return api;
    }
}
