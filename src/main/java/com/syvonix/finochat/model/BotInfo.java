/*
 * Immutable value holding a bot's fcid and description, which Gson fills from JSON keys of the
 * same names; either may be null when the key is absent or null.
 */
package com.syvonix.finochat.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class BotInfo {
    @SerializedName("fcid")
    @Nullable
    private final String fcid;
    @SerializedName("description")
    @Nullable
    private final String description;

    @Nullable
    public final String getDescription() {
        return this.description;
    }

    @Nullable
    public final String getFcid() {
        return this.fcid;
    }

    public BotInfo(@Nullable String fcid, @Nullable String description) {
        this.fcid = fcid;
        this.description = description;
    }
}
