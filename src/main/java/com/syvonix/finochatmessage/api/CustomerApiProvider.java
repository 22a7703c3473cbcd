package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for a CustomerApi built on the shared Retrofit instance.
 */
public final class CustomerApiProvider {

    @NotNull
    public static final CustomerApi createCustomerApi() {
        // A null result throws an NPE rather than being returned.
        Object create = ApiClient.getRetrofit().create(CustomerApi.class);
        if (create == null) {
            Intrinsics.throwNpe();
        }

        return (CustomerApi) create;
    }
}
