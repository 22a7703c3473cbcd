/*
 * Base of the forward-search list entries: a type string naming the kind of entry, plus the string
 * the search matched. Each subclass fixes its type except RoomResult. ContactResult and RoomResult
 * override getMatchedString, which is why that getter alone is not final.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class SearchResult {
    @NotNull
    private final String type;
    @NotNull
    private final String matchedString;

    @NotNull
    public final String getType() {
        return this.type;
    }

    @NotNull
    public String getMatchedString() {
        return this.matchedString;
    }

    public SearchResult(@NotNull String type, @NotNull String matchedString) {
        super();
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
        this.type = type;
        this.matchedString = matchedString;
    }
}
