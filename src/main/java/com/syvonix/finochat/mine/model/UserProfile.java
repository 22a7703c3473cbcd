/*
 * Gson target for a user's fcid, name and phone. Gson fills the fields by reflection and does not
 * check @NotNull, so a missing key leaves that getter returning null.
 */
package com.syvonix.finochat.mine.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class UserProfile {
    @SerializedName("fcid")
    @NotNull
    private String fcid;
    @SerializedName("name")
    @NotNull
    private String name;
    @SerializedName("phone")
    @NotNull
    private String phone;

    @NotNull
    public final String getFcid() {
        return fcid;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getPhone() {
        return phone;
    }
}
