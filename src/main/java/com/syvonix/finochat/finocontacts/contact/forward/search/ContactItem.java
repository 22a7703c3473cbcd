/*
 * Gson model for one contact in a search response, mapped from the fcid, name and tags keys. Gson
 * fills the fields by reflection, so the NotNull marks are not enforced and a missing key leaves
 * its field null.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class ContactItem {
    @SerializedName(value = "fcid")
    @NotNull
    private String fcid;
    @SerializedName(value = "name")
    @NotNull
    private String name;
    @SerializedName(value = "tags")
    @NotNull
    private ArrayList<String> tags;

    @NotNull
    public final String getFcid() {
        return this.fcid;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final ArrayList<String> getTags() {
        return this.tags;
    }
}
