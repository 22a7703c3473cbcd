/*
 * Creates a NetDiskService proxy from ApiClient's shared Retrofit instance; each call to create4
 * builds a new proxy.
 */
package com.syvonix.finochat.netdisk.service;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class NetDiskServiceFactory {

    @NotNull
    public static final NetDiskService create4() {
        Object service = ApiClient.getRetrofit().create(NetDiskService.class);
        // A null proxy throws a NullPointerException instead of being returned.
        if(service == null) {
            Intrinsics.throwNpe();
        }
        return (NetDiskService)service;
    }
}
