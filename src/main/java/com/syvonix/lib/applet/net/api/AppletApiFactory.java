/*
 * Creates an AppletApi proxy from the shared Retrofit instance, which is built on first use; each
 * call returns a new proxy.
 */
package com.syvonix.lib.applet.net.api;

import com.syvonix.lib.applet.net.RetrofitManager;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public final class AppletApiFactory {

    @NotNull
    public static final AppletApi createApi() {
        Retrofit retrofit = RetrofitManager.getRetrofit(RetrofitManager.INSTANCE);
        Object object = retrofit.create(AppletApi.class);
        return (AppletApi) object;
    }
}
