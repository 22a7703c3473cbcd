/*
 * Gson body with the old and new password, sent under the camelCase keys "oldPassword" and
 * "newPassword", unlike the snake_case keys of ResetPassword and Register.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class UpdatePassword {

    @SerializedName("oldPassword")
    private final String oldPassword;

    @SerializedName("newPassword")
    private final String newPassword;

    /**
     * Both arguments must be non-null, and there are no getters.
     */
    public UpdatePassword(@NotNull String oldPassword, @NotNull String newPassword) {
        Intrinsics.checkParameterIsNotNull(oldPassword, "oldPassword");
        Intrinsics.checkParameterIsNotNull(newPassword, "newPassword");
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
