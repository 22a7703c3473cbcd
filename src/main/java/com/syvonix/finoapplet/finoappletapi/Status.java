/*
 * Holds a status record that Gson fills from the keys "lastUpdated", "modifiedBy", "reason" and
 * "value". Only lastUpdated and value have getters, but all four fields count toward equality,
 * hashing and the printed form. No constructor or setter assigns them, so values come only from
 * deserialization.
 */
package com.syvonix.finoapplet.finoappletapi;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Status {

    @Nullable
    @SerializedName("lastUpdated")
    private Long lastUpdated;

    @SerializedName("modifiedBy")
    @Nullable
    private String modifiedBy;

    @SerializedName("reason")
    @Nullable
    private String reason;

    @SerializedName("value")
    @Nullable
    private String value;

    @Nullable
    public final Long getLastUpdated() {
        return lastUpdated;
    }

    @Nullable
    public final String getValue() {
        return value;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof Status)) return false;

        Status status = (Status) other;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so a status
        // with every field null equals any other all-null status.
        return Intrinsics.areEqual(lastUpdated, status.lastUpdated) &&
                Intrinsics.areEqual(modifiedBy, status.modifiedBy) &&
                Intrinsics.areEqual(reason, status.reason) &&
                Intrinsics.areEqual(value, status.value);
    }

    @Override
    public int hashCode() {
        // Each field folds in by multiplying the running total by 31, with null counting as 0;
        // with only lastUpdated = 1 set the result is 1*31*31*31 = 29791, and with only value "a"
        // it is 97.
        return (((lastUpdated != null ? lastUpdated.hashCode() : 0) * 31 +
                ((modifiedBy != null) ? modifiedBy.hashCode() : 0)) * 31
                + ((reason != null) ? reason.hashCode() : 0)) * 31
                + ((value != null) ? value.hashCode() : 0);
    }

    @NotNull
    @Override
    public String toString() {
        return "Status(" + "lastUpdated=" + lastUpdated +
                ", modifiedBy=" + modifiedBy + ", reason=" + reason +
                ", value=" + value + ")";
    }
}
