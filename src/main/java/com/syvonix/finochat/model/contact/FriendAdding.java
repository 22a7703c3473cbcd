/*
 * Immutable Gson body pairing an fcid with a name, sent under the keys "fcid" and "name".
 */
package com.syvonix.finochat.model.contact;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class FriendAdding {

    @SerializedName("fcid")
    @NotNull
    private final String fcid;

    @SerializedName("name")
    @NotNull
    private final String name;

    public FriendAdding(@NotNull String fcid, @NotNull String name) {
        // Both arguments are checked before assignment, so a null throws and both getters always
        // return non-null values.
        Intrinsics.checkParameterIsNotNull(fcid, "fcid");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.fcid = fcid;
        this.name = name;
    }

    @NotNull
    public final String getFcid() {
        return fcid;
    }

    @NotNull
    public final String getName() {
        return name;
    }

}
