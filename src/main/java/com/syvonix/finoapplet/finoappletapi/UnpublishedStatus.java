/*
 * Holds a status record without a value, which Gson fills from "lastUpdated", "modifiedBy" and
 * "reason". No getter exposes these fields, so outside code sees them only through equals,
 * hashCode and toString.
 */
package com.syvonix.finoapplet.finoappletapi;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Like Status but without a value field.
 */
public final class UnpublishedStatus {

    /**
     * A Long, like Status.lastUpdated, so a millisecond timestamp fits.
     */
    @Nullable
    @SerializedName("lastUpdated")
    private Long lastUpdated;

    /**
     * Stays null when the JSON lacks the key, and equality then counts null as matching null.
     */
    @SerializedName("modifiedBy")
    @Nullable
    private String modifiedBy;

    @SerializedName("reason")
    @Nullable
    private String reason;

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof UnpublishedStatus)) return false;

        UnpublishedStatus unpublishedStatus = (UnpublishedStatus) other;
        return Intrinsics.areEqual(lastUpdated, unpublishedStatus.lastUpdated) &&
                Intrinsics.areEqual(modifiedBy, unpublishedStatus.modifiedBy) &&
                Intrinsics.areEqual(reason, unpublishedStatus.reason);
    }

    @Override
    public int hashCode() {
        // Same fold as the other status types; with only modifiedBy "a" set the result is (0*31 +
        // 97)*31 + 0 = 3007.
        return ((lastUpdated != null ? lastUpdated.hashCode() : 0) * 31 +
                ((modifiedBy != null) ? modifiedBy.hashCode() : 0)) * 31
                + ((reason != null) ? reason.hashCode() : 0);
    }

    @NotNull
    @Override
    public String toString() {
        // Null fields print as the text null, because string concatenation is used.
        return "UnpublishedStatus(" + "lastUpdated=" + lastUpdated + ", modifiedBy=" +
                modifiedBy + ", reason=" + reason + ")";
    }

}
