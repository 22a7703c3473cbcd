/*
 * Pairs a userId with an appId under those JSON keys for Gson, both set by the constructor and
 * never reassigned because the fields are final, with value-style toString, hashCode and equals
 * over the two fields.
 */
package com.syvonix.finoapplet.finoappletapi;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FavoriteReqBody {
    @SerializedName("userId")
    @Nullable
    private final String userId;
    @SerializedName("appId")
    @Nullable
    private final String appId;

    @Override
    @NotNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FavoriteReqBody(userId=");
        sb.append(this.userId);
        sb.append(", appId=");
        sb.append(this.appId);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        String text = this.userId;
        // userId's hash times 31 plus appId's, with nulls counting 0; userId null and appId "a"
        // give 0 + 97 = 97.
        int result = (text != null?text.hashCode() : 0) * 31;
        text = this.appId;
        return result + (text != null?text.hashCode() : 0);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean isEqual;
        // The same reference returns true; otherwise both fields must match by
        // Intrinsics.areEqual, where two nulls count as equal.
        if(this != o) {
            matched: {
                if(o instanceof FavoriteReqBody) {
                    FavoriteReqBody other = (FavoriteReqBody)o;
                    if(Intrinsics.areEqual(this.userId, other.userId) && Intrinsics.areEqual(this.appId, other.appId)) {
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

    public FavoriteReqBody(@Nullable String userId, @Nullable String appId) {
        this.userId = userId;
        this.appId = appId;
    }
}
