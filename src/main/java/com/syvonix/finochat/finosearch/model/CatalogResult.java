/*
 * Search list entry of fixed type "catalog" that carries nothing but a title string.
 */
package com.syvonix.finochat.finosearch.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CatalogResult extends SearchItem {

    @NotNull
    private final String title;

    public CatalogResult(@NotNull String title) {

        super("catalog");
        // The title check runs after the super call, so a null title throws once the type has been
        // set.
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.title = title;
    }

    @NotNull
    public final String getTitle() {
        return title;
    }
}
