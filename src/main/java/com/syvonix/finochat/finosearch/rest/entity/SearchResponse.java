/*
 * Top-level search response as Gson maps it. Only the data object is read, and it is null when
 * that key is absent.
 */
package com.syvonix.finochat.finosearch.rest.entity;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class SearchResponse {

    @SerializedName("data")
    @Nullable
    private SearchData data;

    @Nullable
    public final SearchData getData() {
        return data;
    }
}
