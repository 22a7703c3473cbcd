/*
 * Pairs a phone number with a verification code for Gson, which writes them under the keys "phone"
 * and "verification_code"; both fields are final and non-null.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PhoneVerify {

    @SerializedName("phone")
    @NotNull
    private final String mobile;

    @SerializedName("verification_code")
    @NotNull
    private final String verification;

    public PhoneVerify(@NotNull String mobile, @NotNull String verification) {
        // Both checks run before any assignment, so a null argument throws and no object is
        // returned.
        Intrinsics.checkParameterIsNotNull(mobile, "mobile");
        Intrinsics.checkParameterIsNotNull(verification, "verification");
        this.mobile = mobile;
        this.verification = verification;
    }

    @NotNull
    public final String getMobile() {
        return mobile;
    }

    @NotNull
    public final String getVerification() {
        return verification;
    }
}
