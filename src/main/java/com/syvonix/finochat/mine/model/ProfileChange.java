/*
 * Gson target pairing a user's profile before and after a change, read from the JSON keys "old"
 * and "new"; a missing key leaves its field null.
 */
package com.syvonix.finochat.mine.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class ProfileChange {
    @SerializedName("old")
    @NotNull
    private UserProfile oldValue;
    @SerializedName("new")
    @NotNull
    private UserProfile newValue;

    @NotNull
    public final UserProfile getOldValue() {
        return oldValue;
    }

    @NotNull
    public final UserProfile getNewValue() {
        return newValue;
    }
}
