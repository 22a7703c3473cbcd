package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import d.g.b.l;

import org.jetbrains.annotations.NotNull;

/**
 * Phone verification request body; Gson sends the number under "phone" and the code under
 * "verification_code".
 */
public final class PhoneVerify {

    @SerializedName("phone")
    @NotNull
    private final String mobile;

    @SerializedName("verification_code")
    @NotNull
    private final String verification;

    /**
     * Both values are required and fixed after construction.
     */
    public PhoneVerify(@NotNull String mobile, @NotNull String verification) {
        l.b(mobile, "mobile");
        l.b(verification, "verification");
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
