/*
 * Search result entry of type "catalog" that carries a title alongside the matched string held by
 * the base class; the title is null-checked after the base constructor runs.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CatalogResult extends SearchResult {
    @NotNull
    private final String title;

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    public CatalogResult(@NotNull String title, @NotNull String matchedString) {
        super("catalog", matchedString);
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
        this.title = title;
    }
}
