package com.syvonix.finocustomerserviceapi;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Response record for a dispatch on a room: creation time, question, staff and retail names, room
 * ids, an integer order status, a source and the dispatch state as a String. The fields are
 * mutable, but no constructor or setter in this class assigns them. Equality and hashing cover all
 * ten fields.
 */
public final class DispatchStateResp {
    private long createTime;
    @NotNull
    private String question;
    @NotNull
    private String staffId;
    @NotNull
    private String staffName;
    @NotNull
    private String retailName;
    @NotNull
    private String roomId;
    private int orderStatus;
    @NotNull
    private String from;
    @NotNull
    private String dispatchState;
    @NotNull
    private String acceptRoomId;

    /**
     * Only five fields have getters. createTime, question, staffName, retailName and orderStatus
     * appear only in toString, equals and hashCode.
     */
    @NotNull
    public final String getStaffId() {
        return this.staffId;
    }

    @NotNull
    public final String getRoomId() {
        return this.roomId;
    }

    @NotNull
    public final String getFrom() {
        return this.from;
    }

    @NotNull
    public final String getDispatchState() {
        return this.dispatchState;
    }

    @NotNull
    public final String getAcceptRoomId() {
        return this.acceptRoomId;
    }

    @NotNull
    public String toString() {
        return "DispatchStateResp(createTime=" + this.createTime + ", question=" + this.question + ", staffId=" + this.staffId + ", staffName=" + this.staffName + ", retailName=" + this.retailName + ", roomId=" + this.roomId + ", orderStatus=" + this.orderStatus + ", from=" + this.from + ", dispatchState=" + this.dispatchState + ", acceptRoomId=" + this.acceptRoomId + ")";
    }

    public int hashCode() {
        long time = this.createTime;
        int timeHash = (int)(time ^ time >>> 32);
        String field = this.question;
        int fieldHash = field != null ? field.hashCode() : 0;
        int result = 31 * (timeHash * 31 + fieldHash);
        field = this.staffId;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.staffName;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.retailName;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.roomId;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (31 * (result + fieldHash) + this.orderStatus);
        field = this.from;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.dispatchState;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.acceptRoomId;
        fieldHash = field != null ? field.hashCode() : 0;
        return result + fieldHash;
    }

    /**
     * Checks identity, then type, then createTime, then the remaining nine fields, using null-safe
     * equality for strings and == for orderStatus. When all match, breaking out of the labelled
     * block falls through to return true; any mismatch returns false before that.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof DispatchStateResp) {
                DispatchStateResp that = (DispatchStateResp)other;
                if (this.createTime == that.createTime) {
                    fieldsMatch: {
                        if (Intrinsics.areEqual(this.question, that.question) && Intrinsics.areEqual(this.staffId, that.staffId) && Intrinsics.areEqual(this.staffName, that.staffName) && Intrinsics.areEqual(this.retailName, that.retailName) && Intrinsics.areEqual(this.roomId, that.roomId) && this.orderStatus == that.orderStatus && Intrinsics.areEqual(this.from, that.from) && Intrinsics.areEqual(this.dispatchState, that.dispatchState) && Intrinsics.areEqual(this.acceptRoomId, that.acceptRoomId)) {
                            break fieldsMatch;
                        }

                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }
}
