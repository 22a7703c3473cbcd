package com.syvonix.finowork.model;

import d.g.b.Intrinsics;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Query;

public final class StoreReq {
    /**
     * Each argument is checked for null, but none of them is stored.
     */
    public StoreReq(@Query(value="app_name") @NotNull String appName, @Query(value="app_class") @NotNull String appClass, @Query(value="app_catalog") @NotNull String appCatalog, @Query(value="app_version") @NotNull String appVersion) {
        Intrinsics.b(appName, "appName");
        Intrinsics.b(appClass, "appClass");
        Intrinsics.b(appCatalog, "appCatalog");
        Intrinsics.b(appVersion, "appVersion");
    }
}
