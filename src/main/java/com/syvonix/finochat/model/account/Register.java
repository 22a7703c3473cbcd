/*
 * Immutable Gson body for signing up: phone, user id, display name, verification code and
 * password, written under snake_case JSON keys such as "user_id" and "verification_code". The
 * constructor checks all five arguments for null before storing them, so every getter returns a
 * non-null value.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class Register {

    @SerializedName("phone")
    @NotNull
    private final String phone;

    /**
     * Sent under "user_id" while the Java name is userId; renaming the field leaves the JSON key
     * unchanged because the annotation fixes it.
     */
    @SerializedName("user_id")
    @NotNull
    private final String userId;

    @SerializedName("display_name")
    @NotNull
    private final String displayName;

    @SerializedName("verification_code")
    @NotNull
    private final String verificationCode;

    @SerializedName("password")
    @NotNull
    private final String password;

    public Register(@NotNull String phone, @NotNull String userId, @NotNull String displayName, @NotNull String verificationCode, @NotNull String password) {
        // The checks run in parameter order, so when several arguments are null the error names
        // the first one, e.g. phone before password.
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
        Intrinsics.checkParameterIsNotNull(verificationCode, "verificationCode");
        Intrinsics.checkParameterIsNotNull(password, "password");
        this.phone = phone;
        this.userId = userId;
        this.displayName = displayName;
        this.verificationCode = verificationCode;
        this.password = password;
    }

    @NotNull
    public final String getDisplayName() {
        return displayName;
    }

    @NotNull
    public final String getPassword() {
        return password;
    }

    @NotNull
    public final String getPhone() {
        return phone;
    }

    @NotNull
    public final String getUserId() {
        return userId;
    }

    @NotNull
    public final String getVerificationCode() {
        return verificationCode;
    }
}
