/*
 * Pair of a filter type key and its display name. Both are required to be non-null and stay fixed
 * once the pair is built.
 */
package com.syvonix.finochat.finosearch.model;

import android.support.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * The Keep annotation stops build-time code shrinking from removing or renaming this class.
 */
@Keep
public final class SearchFilter {

    @NotNull
    private final String type;

    @NotNull
    private final String name;

    public SearchFilter(@NotNull String type, @NotNull String name) {

        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(name, "name");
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
