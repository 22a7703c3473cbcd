/*
 * Declares two Retrofit POST endpoints that link or unlink a staff account with Keycloak, each
 * returning an RxJava Observable of IdResponse.
 */
package com.syvonix.finochat.mine.api;

import com.syvonix.finochat.mine.model.AuthInfo2;
import com.syvonix.finochat.mine.model.IdResponse;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface KeycloakApi {

    @POST("finchat/contact/manager/staff/keycloak")
    @NotNull
    Observable<IdResponse> bind(@Body @NotNull AuthInfo2 info);

    @POST("finchat/contact/manager/staff/keycloak/unbind")
    @NotNull
    Observable<IdResponse> unbind();
}
