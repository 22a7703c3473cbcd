/*
 * Search list entry of fixed type "more" that carries one filterType string, checked non-null at
 * construction. Its own type stays "more" whatever filterType holds.
 */
package com.syvonix.finochat.finosearch.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class MoreResult extends SearchItem {

    @NotNull
    private final String filterType;

    public MoreResult(@NotNull String filterType) {

        super("more");
        Intrinsics.checkParameterIsNotNull(filterType, "filterType");
        this.filterType = filterType;
    }

    @NotNull
    public final String getFilterType() {
        return filterType;
    }
}
