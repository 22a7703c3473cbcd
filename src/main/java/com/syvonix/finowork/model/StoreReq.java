/*
 * Constructor whose four arguments carry the Retrofit query names app_name, app_class, app_catalog
 * and app_version. Each argument must be non-null, or construction throws.
 */
package com.syvonix.finowork.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Query;

public final class StoreReq {
    public StoreReq(@Query(value="app_name") @NotNull String appName, @Query(value="app_class") @NotNull String appClass, @Query(value="app_catalog") @NotNull String appCatalog, @Query(value="app_version") @NotNull String appVersion) {
        Intrinsics.checkParameterIsNotNull(appName, "appName");
        Intrinsics.checkParameterIsNotNull(appClass, "appClass");
        Intrinsics.checkParameterIsNotNull(appCatalog, "appCatalog");
        Intrinsics.checkParameterIsNotNull(appVersion, "appVersion");
    }
}
