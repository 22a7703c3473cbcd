/*
 * Gson model of a search response; the payload sits under the data key and is null when the server
 * sends none.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class SearchResponse {
    @SerializedName(value = "data")
    @Nullable
    private ContactInfoData data;

    @Nullable
    public final ContactInfoData getData() {
        return this.data;
    }
}
