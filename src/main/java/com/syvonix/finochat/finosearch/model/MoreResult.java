package com.syvonix.finochat.finosearch.model;

import d.g.b.l;

import org.jetbrains.annotations.NotNull;

/**
 * Row that opens more results for filterType; type is always "more".
 */
public final class MoreResult extends SearchItem {

    @NotNull
    private final String filterType;

    public MoreResult(@NotNull String filterType) {

        super("more");
        l.b(filterType, "filterType");
        this.filterType = filterType;
    }

    @NotNull
    public final String getFilterType() {
        return filterType;
    }
}
