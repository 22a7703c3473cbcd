/*
 * Wraps a single non-null room id, sent by Gson under the key "roomId"; the constructor throws on
 * null.
 */
package com.syvonix.finochat.model.contact;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class RoomId {

    @SerializedName("roomId")
    @NotNull
    private final String roomId;

    public RoomId(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        this.roomId = roomId;
    }

    @NotNull
    public final String getRoomId() {
        return roomId;
    }

}
