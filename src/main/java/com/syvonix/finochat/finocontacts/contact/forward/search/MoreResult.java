package com.syvonix.finochat.finocontacts.contact.forward.search;

import d.g.b.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class MoreResult extends SearchResult {

    /**
     * Fixed type "more"; the match string may be empty.
     */
    public MoreResult(@NotNull String matchedString) {
        super("more", matchedString);
        Intrinsics.b(matchedString, "matchedString");
    }

    public MoreResult() {
        this("");
    }

}
