/*
 * Gson body carrying a verification code and a new password under the keys "verification_code" and
 * "new_password".
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ResetPassword {

    @SerializedName("verification_code")
    private final String verificationCode;

    @SerializedName("new_password")
    private final String newPassword;

    /**
     * There are no getters, so Gson reads both values by reflection; a null argument throws before
     * either field is stored.
     */
    public ResetPassword(@NotNull String verificationCode, @NotNull String newPassword) {
        Intrinsics.checkParameterIsNotNull(verificationCode, "verificationCode");
        Intrinsics.checkParameterIsNotNull(newPassword, "newPassword");
        this.verificationCode = verificationCode;
        this.newPassword = newPassword;
    }
}
