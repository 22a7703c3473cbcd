/*
 * Gson target for a response carrying one id; the field stays null when the JSON lacks "id".
 */
package com.syvonix.finochat.mine.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class IdResponse {
    @SerializedName("id")
    @Nullable
    private String id;

    @Nullable
    public final String getId() {
        return id;
    }
}
