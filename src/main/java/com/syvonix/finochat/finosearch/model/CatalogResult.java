package com.syvonix.finochat.finosearch.model;

import d.g.b.l;

import org.jetbrains.annotations.NotNull;

public final class CatalogResult extends SearchItem {

    @NotNull
    private final String title;

    public CatalogResult(@NotNull String title) {

        // Type is always "catalog" for this row.
        super("catalog");
        l.b(title, "title");
        this.title = title;
    }

    @NotNull
    public final String getTitle() {
        return title;
    }
}
