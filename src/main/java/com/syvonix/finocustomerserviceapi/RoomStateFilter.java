package com.syvonix.finocustomerserviceapi;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Value object describing a room-state filter sent inside CompensateStateReq: a required filter
 * string plus an optional dispatch state, order id and accepted room id. Equality and hashing
 * cover all four fields.
 */
public final class RoomStateFilter {
    @NotNull
    private final String filter;
    @Nullable
    private final String dispatchState;
    @Nullable
    private final String orderId;
    @Nullable
    private final String acceptRoomId;

    public RoomStateFilter(@NotNull String filter, @Nullable String dispatchState, @Nullable String orderId, @Nullable String acceptRoomId) {
        // A null filter is rejected with an exception at construction, so every instance holds a
        // non-null filter.
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        this.filter = filter;
        this.dispatchState = dispatchState;
        this.orderId = orderId;
        this.acceptRoomId = acceptRoomId;
    }

    /**
     * The text begins with RoomState rather than the class name, which matters when searching logs
     * for these values.
     */
    @NotNull
    public String toString() {
        return "RoomState(filter=" + this.filter + ", dispatchState=" + this.dispatchState + ", orderId=" + this.orderId + ", acceptRoomId=" + this.acceptRoomId + ")";
    }

    /**
     * Uses a 31-multiplier fold in field order with null as 0. The null branch for filter is never
     * taken, because the constructor rejects null and the field is final.
     */
    public int hashCode() {
        String field = this.filter;
        int fieldHash = (field != null ? field.hashCode() : 0) * 31;
        field = this.dispatchState;
        int secondHash = field != null ? field.hashCode() : 0;
        int result = 31 * (fieldHash + secondHash);
        field = this.orderId;
        secondHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + secondHash);
        field = this.acceptRoomId;
        secondHash = field != null ? field.hashCode() : 0;
        return result + secondHash;
    }

    /**
     * Checks identity, then type, then compares all four fields with null-safe equality.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof RoomStateFilter) {
                RoomStateFilter that = (RoomStateFilter)other;
                if (!Intrinsics.areEqual(this.filter, that.filter) || !Intrinsics.areEqual(this.dispatchState, that.dispatchState) || !Intrinsics.areEqual(this.orderId, that.orderId) || !Intrinsics.areEqual(this.acceptRoomId, that.acceptRoomId)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }
}
