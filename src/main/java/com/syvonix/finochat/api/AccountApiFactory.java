/*
 * Builds an AccountApi proxy from ApiClient's shared Retrofit instance, throwing
 * NullPointerException instead of returning null.
 */
package com.syvonix.finochat.api;

import org.jetbrains.annotations.NotNull;

public final class AccountApiFactory {
    
    @NotNull
    public static final AccountApi getAccountApi() {



        AccountApi api = ApiClient.getRetrofit().create(AccountApi.class);
        if (api == null) {
            throw new NullPointerException();
        }
        return api;


    }
}
