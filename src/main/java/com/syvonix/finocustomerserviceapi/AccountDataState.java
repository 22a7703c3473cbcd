package com.syvonix.finocustomerserviceapi;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable holder for seven optional strings about a consult dispatch on an account, carried
 * inside CompensateStateReq. toString, equals and hashCode all cover every field, so two instances
 * with the same strings, nulls included, are interchangeable as map keys.
 */
public final class AccountDataState {
    @Nullable
    private final String dispatchState;
    @Nullable
    private final String questionType;
    @Nullable
    private final String orderId;
    @Nullable
    private final String from;
    @Nullable
    private final String dispatchRoomId;
    @Nullable
    private final String acceptRoomId;
    @Nullable
    private final String staffId;

    public AccountDataState(@Nullable String dispatchState, @Nullable String questionType, @Nullable String orderId, @Nullable String from, @Nullable String dispatchRoomId, @Nullable String acceptRoomId, @Nullable String staffId) {
        this.dispatchState = dispatchState;
        this.questionType = questionType;
        this.orderId = orderId;
        this.from = from;
        this.dispatchRoomId = dispatchRoomId;
        this.acceptRoomId = acceptRoomId;
        this.staffId = staffId;
    }

    @NotNull
    public String toString() {
        return "AccountDataState(dispatchState=" + this.dispatchState + ", questionType=" + this.questionType + ", orderId=" + this.orderId + ", from=" + this.from + ", dispatchRoomId=" + this.dispatchRoomId + ", acceptRoomId=" + this.acceptRoomId + ", staffId=" + this.staffId + ")";
    }

    /**
     * Folds the fields in declaration order with multiplier 31, and a null field contributes 0.
     * Each field's hash is therefore weighted by 31 raised to the number of fields after it, and
     * int overflow simply wraps. Example: with only staffId set to "a" (hash 97), every earlier
     * term is 0 and the result is 97; all fields null gives 0. Keep this over the same fields as
     * equals so that equal objects hash alike.
     */
    public int hashCode() {
        String field = this.dispatchState;
        int fieldHash = (field != null ? field.hashCode() : 0) * 31;
        field = this.questionType;
        int secondHash = field != null ? field.hashCode() : 0;
        int result = 31 * (fieldHash + secondHash);
        field = this.orderId;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.from;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.dispatchRoomId;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.acceptRoomId;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.staffId;
        fieldHash = field != null ? field.hashCode() : 0;
        return result + fieldHash;
    }

    /**
     * The same reference is equal, and null or another type is not. Otherwise every field is
     * compared null-safely, so two nulls count as equal and the first mismatch returns false.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof AccountDataState) {
                AccountDataState that = (AccountDataState)other;
                if (!Intrinsics.areEqual(this.dispatchState, that.dispatchState) || !Intrinsics.areEqual(this.questionType, that.questionType) || !Intrinsics.areEqual(this.orderId, that.orderId) || !Intrinsics.areEqual(this.from, that.from) || !Intrinsics.areEqual(this.dispatchRoomId, that.dispatchRoomId) || !Intrinsics.areEqual(this.acceptRoomId, that.acceptRoomId) || !Intrinsics.areEqual(this.staffId, that.staffId)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }
}
