/*
 * Gson-mapped payload describing a room: room and sender ids, a domain, an expiry timestamp, a
 * federation flag and a preset string. Every field is final and nullable and is only read back
 * through getters.
 */
package com.syvonix.finochat.model.qrcode;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class RoomAddingPayload {

    @SerializedName("roomId")
    @Nullable
    private final String roomId;
    @SerializedName("senderId")
    @Nullable
    private final String senderId;
    @SerializedName("domain")
    @Nullable
    private final String domain;
    /**
     * This is a boxed Long, so a missing expireTs key stays null rather than 0, and callers can
     * tell an absent value from zero.
     */
    @SerializedName("expireTs")
    @Nullable
    private final Long expireTs;
    /**
     * The boxed Boolean gives three states: true, false, or null when the key is absent.
     */
    @SerializedName("federation")
    @Nullable
    private final Boolean federation;
    @SerializedName("preset")
    @Nullable
    private final String preset;

    /**
     * The class has no no-argument constructor, so Gson builds instances without calling this one;
     * only direct callers go through it.
     */
    public RoomAddingPayload(@Nullable String roomId,
                             @Nullable String senderId,
                             @Nullable String domain,
                             @Nullable Long expireTs,
                             @Nullable Boolean federation,
                             @Nullable String preset) {
        this.roomId = roomId;
        this.senderId = senderId;
        this.domain = domain;
        this.expireTs = expireTs;
        this.federation = federation;
        this.preset = preset;
    }

    @Nullable
    public final String getDomain() {
        return this.domain;
    }

    @Nullable
    public final Long getExpireTs() {
        return this.expireTs;
    }

    @Nullable
    public final Boolean getFederation() {
        return this.federation;
    }

    @Nullable
    public final String getPreset() {
        return this.preset;
    }

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    @Nullable
    public final String getSenderId() {
        return this.senderId;
    }
}
