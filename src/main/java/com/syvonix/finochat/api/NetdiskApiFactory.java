/*
 * Builds a NetdiskApi proxy from ApiClient's shared Retrofit instance, throwing
 * NullPointerException instead of returning null.
 */
package com.syvonix.finochat.api;

import org.jetbrains.annotations.NotNull;

/*
 * Desc:获取 NetdiskApi
 */
public final class NetdiskApiFactory {
    
    @NotNull
    public static final NetdiskApi getNetdiskApi() {



        NetdiskApi api = ApiClient.getRetrofit().create(NetdiskApi.class);
        if (api == null) {
            throw new NullPointerException();
        }
        return api;


    }
}
