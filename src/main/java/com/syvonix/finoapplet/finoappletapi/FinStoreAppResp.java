/*
 * Wraps store results as a list of FinStoreApp entries plus a total read from its own JSON key, so
 * total need not equal the list's size; toString, hashCode and equals cover both fields.
 */
package com.syvonix.finoapplet.finoappletapi;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FinStoreAppResp {
    @SerializedName("list")
    @NotNull
    private List<FinStoreApp> list;
    @SerializedName("total")
    private int total;

    @NotNull
    public final List<FinStoreApp> getList() {
        return this.list;
    }

    @Override
    @NotNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FinStoreAppResp(list=");
        sb.append(this.list);
        sb.append(", total=");
        sb.append(this.total);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        List<FinStoreApp> apps = this.list;
        // The list's hash times 31 plus total; an empty list hashes to 1 by the List contract, so
        // an empty list with total 3 gives 1*31+3 = 34.
        return (apps != null?apps.hashCode() : 0) * 31 + this.total;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean isEqual;
        if(this != o) {
            matched: {
                if(o instanceof FinStoreAppResp) {
                    FinStoreAppResp other = (FinStoreAppResp)o;
                    // Lists match only when they hold equal FinStoreApp entries in the same order.
                    if(Intrinsics.areEqual(this.list, other.list) && this.total == other.total) {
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
