/*
 * Mutable Gson body for accepting an invitation, holding ids, a token, an optional room id, a
 * remark and an optional isDirect flag. The constructor and the setters of fcid, token and remark
 * throw on null, so these three stay non-null for the object's whole life, while toFcid, roomId
 * and isDirect may be null at any time.
 */
package com.syvonix.finochat.model.contact;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AcceptInvitation {

    @SerializedName("fcid")
    @NotNull
    private String fcid;

    @SerializedName("toFcid")
    @Nullable
    private String toFcid;

    @SerializedName("token")
    @NotNull
    private String token;

    @SerializedName("roomId")
    @Nullable
    private String roomId;

    @SerializedName("remark")
    @NotNull
    private String remark;

    /**
     * A boxed Boolean has three states, true, false or null; with Gson's default settings a null
     * value is left out of the JSON instead of being sent as false.
     */
    @Nullable
    @SerializedName("isDirect")
    private Boolean isDirect;

    public AcceptInvitation(@NotNull String fcid, @Nullable String toFcid, @NotNull String token, @Nullable String roomId,
                            @NotNull String remark, @Nullable Boolean isDirect) {
        Intrinsics.checkParameterIsNotNull(fcid, "fcid");
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(remark, "remark");
        this.fcid = fcid;
        this.toFcid = toFcid;
        this.token = token;
        this.roomId = roomId;
        this.remark = remark;
        this.isDirect = isDirect;
    }

    @NotNull
    public final String getFcid() {
        return fcid;
    }

    @NotNull
    public final String getRemark() {
        return remark;
    }

    @Nullable
    public final String getRoomId() {
        return roomId;
    }

    @Nullable
    public final String getToFcid() {
        return toFcid;
    }

    @NotNull
    public final String getToken() {
        return token;
    }

    /**
     * Returns the boxed value; unboxing it straight into a boolean throws when it is null.
     */
    @Nullable
    public final Boolean isDirect() {
        return this.isDirect;
    }

    public final void setDirect(@Nullable Boolean isDirect) {
        this.isDirect = isDirect;
    }

    public final void setFcid(@NotNull String fcid) {
        // The "<set-?>" label only names the argument in the exception message; the check is the
        // same as in the constructor.
        Intrinsics.checkParameterIsNotNull(fcid, "<set-?>");
        this.fcid = fcid;
    }

    public final void setRemark(@NotNull String remark) {
        Intrinsics.checkParameterIsNotNull(remark, "<set-?>");
        this.remark = remark;
    }

    public final void setRoomId(@Nullable String roomId) {
        this.roomId = roomId;
    }

    public final void setToFcid(@Nullable String toFcid) {
        this.toFcid = toFcid;
    }

    public final void setToken(@NotNull String token) {
        Intrinsics.checkParameterIsNotNull(token, "<set-?>");
        this.token = token;
    }
}
