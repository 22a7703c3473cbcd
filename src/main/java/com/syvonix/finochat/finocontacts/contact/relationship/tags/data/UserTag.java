/*
 * Immutable value pairing a user id, checked to be non-null when constructed, with an optional
 * remark that may be null.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.tags.data;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserTag {
    @NotNull
    private final String userId;
    @Nullable
    private final String remark;


    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    @Nullable
    public final String getRemark() {
        return this.remark;
    }

    /**
     * Throws on a null userId before any field is assigned, while the remark is stored exactly as
     * given.
     */
    public UserTag(@NotNull String userId, @Nullable String remark) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        this.userId = userId;
        this.remark = remark;
    }

}
