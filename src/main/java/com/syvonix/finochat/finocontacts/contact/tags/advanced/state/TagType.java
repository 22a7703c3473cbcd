/*
 * Wraps a type string that is checked for non-null when the object is built; the class offers no
 * getter for it.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.state;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TagType {

    @NotNull
    private final String type;

    public TagType(@NotNull String type) {
        super();
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.type = type;
    }
}
