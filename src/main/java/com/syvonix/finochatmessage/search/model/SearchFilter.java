/*
 * Immutable pair of a filter type key, such as "media" or "members", and its display name; @Keep
 * stops code shrinking from removing or renaming the class.
 */
package com.syvonix.finochatmessage.search.model;

import android.support.annotation.Keep;

import org.jetbrains.annotations.NotNull;

@Keep
public final class SearchFilter {
    @NotNull
    private final String type;
    @NotNull
    private final String name;

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    public SearchFilter(@NotNull String type, @NotNull String name) {
        
        super();
        this.type = type;
        this.name = name;
    }
}
