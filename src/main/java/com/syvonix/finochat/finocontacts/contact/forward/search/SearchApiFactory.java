/*
 * Builds a SearchApi from ApiClient's shared Retrofit instance and throws NullPointerException if
 * Retrofit returns null. Each call creates a new proxy.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SearchApiFactory {
    @NotNull
    public static final SearchApi create2() {
        Object obj = ApiClient.getRetrofit().create(SearchApi.class);
        if (obj == null) {
            Intrinsics.throwNpe();
        }
        return (SearchApi) obj;
    }
}
