/*
 * Holds the last-update time, modifier and reason of a FinStoreApp's publishedStatus as nullable
 * Gson-mapped fields, with toString, hashCode and equals over those three fields in order.
 */
package com.syvonix.finoapplet.finoappletapi;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PublishedStatus {
    @SerializedName("lastUpdated")
    @Nullable
    private Long lastUpdated;
    @SerializedName("modifiedBy")
    @Nullable
    private String modifiedBy;
    @SerializedName("reason")
    @Nullable
    private String reason;

    @Override
    @NotNull
    public String toString() {
        // Prints the class name and then each field, with null as null, so in logs it stays
        // distinct from an ActionStatus with the same values.
        StringBuilder sb = new StringBuilder();
        sb.append("PublishedStatus(lastUpdated=");
        sb.append(this.lastUpdated);
        sb.append(", modifiedBy=");
        sb.append(this.modifiedBy);
        sb.append(", reason=");
        sb.append(this.reason);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        Long updated = this.lastUpdated;
        // Uses the same 31-based formula as ActionStatus, so equal field values give equal hashes
        // across the two classes; setting only reason to "a" gives 97.
        int result = (updated != null?updated.hashCode() : 0) * 31;
        String text = this.modifiedBy;
        result = (result + (text != null?text.hashCode() : 0)) * 31;
        text = this.reason;
        return result + (text != null?text.hashCode() : 0);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean isEqual;
        if(this != o) {
            matched: {
                // The instanceof test keeps an ActionStatus with identical values from matching,
                // so equal hashes never imply equality across the two classes.
                if(o instanceof PublishedStatus) {
                    PublishedStatus other = (PublishedStatus)o;
                    if(Intrinsics.areEqual(this.lastUpdated, other.lastUpdated) && Intrinsics.areEqual(this.modifiedBy, other.modifiedBy) && Intrinsics.areEqual(this.reason, other.reason)) {
                        break matched;
                    }
                }

                isEqual = false;
                return isEqual;
            }
        }

        isEqual = true;
        return isEqual;
    }
}
