/*
 * Holds when an action was last updated, who modified it and why, as nullable fields Gson maps to
 * the JSON keys in each SerializedName annotation. toString, hashCode and equals read the same
 * three fields in the same order, so instances with equal fields print, hash and compare alike.
 */
package com.syvonix.finoapplet.finoappletapi;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionStatus {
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
        StringBuilder sb = new StringBuilder();
        sb.append("ActionStatus(lastUpdated=");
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
        int result = 0;
        // Each field's hash is added and the sum multiplied by 31, with a null adding 0;
        // lastUpdated 1 with both strings null gives (1*31+0)*31+0 = 961.
        int hash = (updated != null ? updated.hashCode() : 0) * 31;
        String text = this.modifiedBy;
        hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
        text = this.reason;
        if (text != null) {
            result = text.hashCode();
        }

        return hash + result;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean isEqual;
        if(this != o) {
            matched: {
                // Because of this instanceof check, a PublishedStatus holding the same values
                // never equals an ActionStatus.
                if(o instanceof ActionStatus) {
                    ActionStatus other = (ActionStatus)o;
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
