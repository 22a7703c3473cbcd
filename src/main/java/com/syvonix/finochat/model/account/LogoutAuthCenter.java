/*
 * Holds one access token, written by Gson under the key "access_token"; there is no getter, and
 * the constructor throws at once on a null token.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class LogoutAuthCenter {

    @SerializedName("access_token")
    private final String accessToken;

    public LogoutAuthCenter(@NotNull String accessToken) {
        Intrinsics.checkParameterIsNotNull(accessToken, "accessToken");
        this.accessToken = accessToken;
    }
}
