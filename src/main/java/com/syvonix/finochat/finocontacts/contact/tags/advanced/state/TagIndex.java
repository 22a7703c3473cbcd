package com.syvonix.finochat.finocontacts.contact.tags.advanced.state;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Immutable holder of a single integer offset, which defaults to 0.
 */
public final class TagIndex {

    private final int offset;

    public final int getOffset() {
        return this.offset;
    }

    public TagIndex(int offset) {
        this.offset = offset;
    }

    // Kotlin default-argument constructor: bit 0 of the mask selects the default offset 0.
    public /* synthetic */ TagIndex(int offset, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : offset);
    }

    /**
     * The no-argument form routes through the default-argument constructor with bit 0 set, so the
     * offset is 0.
     */
    public TagIndex() {
        this(0, 1, (DefaultConstructorMarker)null);
    }
}
