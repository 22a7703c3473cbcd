/*
 * Gson payload pairing an auth type with a token; the authType field is written and read under the
 * JSON name "type".
 */
package com.syvonix.finochat.mine.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class AuthInfo2 {
    @SerializedName("type")
    @NotNull
    private final String authType;
    @SerializedName("token")
    @NotNull
    private final String token;

    public AuthInfo2(@NotNull String type, @NotNull String token) {
        this.authType = type;
        this.token = token;
    }
}
