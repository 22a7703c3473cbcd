package com.syvonix.finochat.finosearch.model;

import android.support.annotation.Keep;

import d.g.b.l;

import org.jetbrains.annotations.NotNull;

@Keep
public final class SearchFilter {

    @NotNull
    private final String type;

    @NotNull
    private final String name;

    /**
     * Both arguments are null-checked by l.b before being stored.
     */
    public SearchFilter(@NotNull String type, @NotNull String name) {

        l.b(type, "type");
        l.b(name, "name");
        this.type = type;
        this.name = name;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getType() {
        return type;
    }
}
