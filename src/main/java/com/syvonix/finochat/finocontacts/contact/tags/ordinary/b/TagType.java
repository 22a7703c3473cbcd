/*
 * Wraps one string that is checked for null when the object is built and exposed read-only
 * afterwards; the class holds no other state.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.b;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TagType {

    @NotNull
    private final String type;

    public TagType(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.type = type;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }
}
