/*
 * Search result entry of type "more" that carries only a matched string; the no-argument
 * constructor sets it to empty.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class MoreResult extends SearchResult {

    public MoreResult(@NotNull String matchedString) {
        super("more", matchedString);
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
    }

    public MoreResult() {
        this("");
    }

}
