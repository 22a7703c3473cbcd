/*
 * Base class of every result class here. It holds the non-null type string that each subclass
 * either fixes or passes on, and exposes it through a final getter.
 */
package com.syvonix.finochat.finosearch.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class SearchItem {

    @NotNull
    private final String type;

    public SearchItem(@NotNull String type) {

        Intrinsics.checkParameterIsNotNull(type, "type");
        this.type = type;
    }

    @NotNull
    public final String getType() {
        return type;
    }
}
