/*
 * Gson-serialised body of a search call: a numeric type, the keyword and a list of room strings,
 * written under the type, keyword and rooms keys.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SearchRequest {
    @SerializedName(value = "type")
    private final int type;
    @SerializedName(value = "keyword")
    @NotNull
    private final String keyword;
    @SerializedName(value = "rooms")
    @NotNull
    private final List<String> rooms;

    /**
     * Keyword and rooms are null-checked, and the rooms list is stored as given rather than
     * copied.
     */
    public SearchRequest(int type, @NotNull String keyWord, @NotNull List<String> rooms) {
        super();
        Intrinsics.checkParameterIsNotNull(keyWord, "keyWord");
        Intrinsics.checkParameterIsNotNull(rooms, "rooms");
        this.type = type;
        this.keyword = keyWord;
        this.rooms = rooms;
    }
}
