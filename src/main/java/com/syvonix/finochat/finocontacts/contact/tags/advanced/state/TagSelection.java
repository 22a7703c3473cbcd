/*
 * Holds one optional tag result for the selection state, fixed when the object is built and
 * possibly null. The no-argument constructor calls the default-argument constructor with mask 1.
 * Bit 0 is set, so the result argument is dropped and the stored result is null.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.state;

import com.syvonix.finochat.model.tags.TagResult;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

public final class TagSelection {

    @Nullable
    private final TagResult result;

    @Nullable
    public final TagResult getResult() {
        return this.result;
    }

    public TagSelection(@Nullable TagResult result) {
        super();
        this.result = result;
    }

    // Kotlin default-argument constructor: bit 0 of the mask selects the default result null.
    public TagSelection(TagResult result, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (TagResult) null : result);
    }

    public TagSelection() {
        this(null, 1, (DefaultConstructorMarker) null);
    }
}
