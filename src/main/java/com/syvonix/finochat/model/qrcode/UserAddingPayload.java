/*
 * Gson-mapped payload with a sender id, a domain and an expiry timestamp, all nullable and
 * read-only after construction. It uses the same keys as the room payload, without the
 * room-specific ones.
 */
package com.syvonix.finochat.model.qrcode;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class UserAddingPayload {

    @SerializedName("senderId")
    @Nullable
    private final String senderId;
    @SerializedName("domain")
    @Nullable
    private final String domain;
    /**
     * The field is boxed so that a missing key reads as null, not 0.
     */
    @SerializedName("expireTs")
    @Nullable
    private final Long expireTs;

    public UserAddingPayload(@Nullable String senderId, @Nullable String domain, @Nullable Long expireTs) {
        this.senderId = senderId;
        this.domain = domain;
        this.expireTs = expireTs;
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
    public final String getSenderId() {
        return this.senderId;
    }
}
