/*
 * Request body for the search POST, serialized by Gson from a numeric type, the keyword and a
 * rooms list of strings.
 */
package com.syvonix.finochat.finosearch.rest.entity;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SearchRequest {

    @SerializedName("type")
    private final int type;

    @SerializedName("keyword")
    @NotNull
    private final String keyword;

    @SerializedName("rooms")
    @NotNull
    private final List<String> rooms;

    public SearchRequest(int type, @NotNull String keyWord, @NotNull List<String> rooms) {

        // Keyword and rooms are checked non-null. The list is stored as given, so an empty list is
        // accepted and later changes to it show in the body.
        Intrinsics.checkParameterIsNotNull(keyWord, "keyWord");
        Intrinsics.checkParameterIsNotNull(rooms, "rooms");
        this.type = type;
        // The parameter keyWord is written under the JSON key keyword.
        this.keyword = keyWord;
        this.rooms = rooms;
    }
}
