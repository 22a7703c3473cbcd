/*
 * Builds and caches one Retrofit instance for the applet API. Its OkHttp client has 30-second
 * timeouts, runs the auth interceptor, and logs request and response bodies when the config is
 * debuggable. The base URL is read from the config once, at build time. reset drops the cached
 * instance, so the next getRetrofit call builds a new one from the current config.
 */
package com.syvonix.lib.applet.net;

import java.util.concurrent.TimeUnit;

import com.syvonix.lib.applet.client.FinAppClient;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit管理类
 */
public final class RetrofitManager {

    /**
     * volatile lets the unlocked first check see a fully built instance that another thread
     * published under the lock.
     */
    private static volatile Retrofit retrofit;
    private static OkHttpClient okHttpClient;

    private static final Object lock = new Object();

    private RetrofitManager() {
    }

    private final String getBaseUrl() {
        // Plain concatenation with no separator added, so the two parts must supply their own
        // slashes; Retrofit rejects a base URL that does not end with a slash.
        return FinAppClient.INSTANCE.getFinAppConfig().getApiUrl()
                + FinAppClient.INSTANCE.getFinAppConfig().getApiPrefix();
    }

    private final Retrofit buildRetrofit() {
        if (retrofit == null) {
            synchronized (lock) {
                if (retrofit == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(30L, TimeUnit.SECONDS)
                            .writeTimeout(30L, TimeUnit.SECONDS)
                            .addInterceptor(AuthInterceptor.INSTANCE);

                    if (FinAppClient.INSTANCE.getFinAppConfig().isDebuggable()) {
                        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
                        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                        // Added as a network interceptor, so the log shows each request after
                        // AuthInterceptor has added its token parameters and headers.
                        builder.addNetworkInterceptor(logInterceptor);
                    }

                    okHttpClient = builder.build();

                    retrofit = new Retrofit.Builder()
                            .client(okHttpClient)
                            .baseUrl(RetrofitManager.INSTANCE.getBaseUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }

        return retrofit;
    }

    public static final Retrofit getRetrofit(RetrofitManager manager) {
        return manager.buildRetrofit();
    }

    public final void reset() {
        // Only the Retrofit reference is cleared; the next build also replaces okHttpClient.
        retrofit = null;
    }

    public static final RetrofitManager INSTANCE = new RetrofitManager();
}
