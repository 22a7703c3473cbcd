/*
 * Retrofit endpoint that fetches the FanPermission for one staff id, placed in the URL path, and
 * emits it as an RxJava Single.
 */
package com.syvonix.finowork.api;

import com.syvonix.finowork.model.FanPermission;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface FanPermissionApi {
    @GET(value="swan/manager/staff/{staffId}")
    @NotNull
    public Single<FanPermission> getFanPermission(@Path(value="staffId") @NotNull String staffId);
}
