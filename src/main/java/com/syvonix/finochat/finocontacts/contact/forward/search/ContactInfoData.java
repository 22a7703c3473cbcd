/*
 * Gson model for the data object of a search response; the matched contacts sit under the
 * contactInfo key and are null when absent.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class ContactInfoData {
    @SerializedName(value = "contactInfo")
    @Nullable
    private ArrayList<ContactItem> contactInfo;

    @Nullable
    public final ArrayList<ContactItem> getContactInfo() {
        return this.contactInfo;
    }
}
