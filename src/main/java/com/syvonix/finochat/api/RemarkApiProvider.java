/*
 * Creates a new RemarkApi proxy from ApiClient's shared Retrofit instance on each call.
 */
package com.syvonix.finochat.api;

import org.jetbrains.annotations.NotNull;

public final class RemarkApiProvider {
    @NotNull
    public static final RemarkApi getRemarkApi() {
        return ApiClient.getRetrofit().create(RemarkApi.class);
    }
}
