package com.syvonix.finocustomerserviceapi;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Request value passed to ConsultService.updateCompensateState, bundling an AccountDataState, a
 * RoomStateFilter, a room id and an fcid, all optional. Equality and hashing delegate to the
 * nested objects' own equals and hashCode. Changing how those classes compare therefore changes
 * how requests compare and where they land in hash-based collections.
 */
public final class CompensateStateReq {
    @Nullable
    private final AccountDataState accountDataState;
    @Nullable
    private final RoomStateFilter roomState;
    @Nullable
    private final String roomId;
    @Nullable
    private final String fcid;

    public CompensateStateReq(@Nullable AccountDataState accountDataState, @Nullable RoomStateFilter roomState, @Nullable String roomId, @Nullable String fcid) {
        this.accountDataState = accountDataState;
        this.roomState = roomState;
        this.roomId = roomId;
        this.fcid = fcid;
    }

    @NotNull
    public String toString() {
        return "CompensateStateReq(accountDataState=" + this.accountDataState + ", roomState=" + this.roomState + ", roomId=" + this.roomId + ", fcid=" + this.fcid + ")";
    }

    /**
     * Uses the same 31-multiplier fold as the nested classes, with a null nested object counting
     * as 0. For example, a request with only fcid set hashes to that string's hash alone.
     */
    public int hashCode() {
        AccountDataState accountData = this.accountDataState;
        int fieldHash = (accountData != null ? accountData.hashCode() : 0) * 31;
        RoomStateFilter roomFilter = this.roomState;
        int secondHash = roomFilter != null ? roomFilter.hashCode() : 0;
        int result = 31 * (fieldHash + secondHash);
        String field = this.roomId;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.fcid;
        fieldHash = field != null ? field.hashCode() : 0;
        return result + fieldHash;
    }

    /**
     * After the identity and type checks, all four fields are compared with null-safe equality.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof CompensateStateReq) {
                CompensateStateReq that = (CompensateStateReq)other;
                if (!Intrinsics.areEqual(this.accountDataState, that.accountDataState) || !Intrinsics.areEqual(this.roomState, that.roomState) || !Intrinsics.areEqual(this.roomId, that.roomId) || !Intrinsics.areEqual(this.fcid, that.fcid)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }
}
