/*
 * Search list entry of fixed type "placeholder" with title and description getters. The class is
 * final and its constructor is protected, so only code in this package can create one.
 */
package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;

public final class PlaceholderResult extends SearchItem{

    @NotNull
    private String title;

    @NotNull
    private String description;

    @NotNull
    public final String getTitle() {
        return title;
    }

    @NotNull
    public final String getDescription() {
        return description;
    }

    protected PlaceholderResult() {
        super("placeholder");
    }
}
