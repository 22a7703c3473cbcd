/*
 * Gson-mapped contact entry from the search response. It is keyed by fcid and carries a name,
 * tags, an optional practice number, phone, email and hotline, and a matchTag list.
 */
package com.syvonix.finochat.finosearch.rest.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactInfo {

    @SerializedName("fcid")
    @NotNull
    private String fcid;

    @SerializedName("name")
    @NotNull
    private String name;

    /**
     * The field is declared non-null, yet Gson leaves it null when the tags key is missing, so the
     * getter can still return null.
     */
    @SerializedName("tags")
    @NotNull
    private ArrayList<String> tags;

    /**
     * The four contact details from here down may be null, while ContactResult requires all four
     * as non-null strings.
     */
    @SerializedName("practiceNum")
    @Nullable
    private String practiceNum;

    @SerializedName("phone")
    @Nullable
    private String phone;

    @SerializedName("email")
    @Nullable
    private String email;

    @SerializedName("hotline")
    @Nullable
    private String hotline;

    /**
     * This is a list separate from tags, read from the matchTag key, and it stays null when the
     * server omits it.
     */
    @SerializedName("matchTag")
    @Nullable
    private ArrayList<String> matchTag;

    @NotNull
    public final String getFcid() {
        return fcid;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final ArrayList<String> getTags() {
        return tags;
    }

    @Nullable
    public final String getPracticeNum() {
        return practiceNum;
    }

    @Nullable
    public final String getPhone() {
        return phone;
    }

    @Nullable
    public final String getEmail() {
        return email;
    }

    @Nullable
    public final String getHotline() {
        return hotline;
    }

    @Nullable
    public final ArrayList<String> getMatchTag() {
        return matchTag;
    }
}
