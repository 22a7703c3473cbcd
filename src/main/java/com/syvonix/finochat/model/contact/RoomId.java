package com.syvonix.finochat.model.contact;

import com.google.gson.annotations.SerializedName;

import d.g.b.l;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a single required room id under the key "roomId".
 */
public final class RoomId {

    @SerializedName("roomId")
    @NotNull
    private final String roomId;

    public RoomId(@NotNull String roomId) {
        l.b(roomId, "roomId");
        this.roomId = roomId;
    }

    @NotNull
    public final String getRoomId() {
        return roomId;
    }

}
