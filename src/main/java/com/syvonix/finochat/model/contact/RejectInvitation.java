/*
 * Immutable Gson body for turning down an invitation: fcid, toFcid, roomId, token and an isDirect
 * flag. None of the strings is checked, so any may be null, while isDirect is a primitive boolean
 * that is always written, as false unless set true.
 */
package com.syvonix.finochat.model.contact;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class RejectInvitation {

    @SerializedName("fcid")
    @Nullable
    private final String fcid;

    @SerializedName("toFcid")
    @Nullable
    private final String toFcid;

    @SerializedName("roomId")
    @Nullable
    private final String roomId;

    @SerializedName("token")
    @Nullable
    private final String token;

    /**
     * Unlike the boxed flag in AcceptInvitation, this cannot be null, so the JSON always contains
     * the key.
     */
    @SerializedName("isDirect")
    private final boolean isDirect;

    public RejectInvitation(@Nullable String fcid, @Nullable String toFcid, @Nullable String roomId,
                            @Nullable String token, boolean isDirect) {
        this.fcid = fcid;
        this.toFcid = toFcid;
        this.roomId = roomId;
        this.token = token;
        this.isDirect = isDirect;
    }

    @Nullable
    public final String getFcid() {
        return fcid;
    }

    @Nullable
    public final String getRoomId() {
        return roomId;
    }

    @Nullable
    public final String getToFcid() {
        return toFcid;
    }

    @Nullable
    public final String getToken() {
        return token;
    }

    public final boolean isDirect() {
        return this.isDirect;
    }
}
