/*
 * Builds a CloudKeyApi proxy from ApiClient's shared Retrofit instance, throwing
 * NullPointerException instead of returning null.
 */
package com.syvonix.finochat.api;

import org.jetbrains.annotations.NotNull;

public final class CloudKeyApiFactory {
    
    @NotNull
    public static final CloudKeyApi getCloudKeyApi() {



        CloudKeyApi api = ApiClient.getRetrofit().create(CloudKeyApi.class);
        if (api == null) {
            throw new NullPointerException();
        }
        return api;


    }
}
