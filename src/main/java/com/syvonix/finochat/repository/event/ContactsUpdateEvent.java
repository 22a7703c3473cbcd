/*
 * Immutable bus event holding an enabled flag that defaults to false. RemarkManager's handlers
 * post it with false after remarks change, and it has no publish helper of its own.
 */
package com.syvonix.finochat.repository.event;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContactsUpdateEvent implements BusEvent {

    private final boolean enabled;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public ContactsUpdateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    // Default-argument constructor: bit 0 of mask means "use the default value false".
    public ContactsUpdateEvent(boolean enabled, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : enabled);
    }

    public ContactsUpdateEvent() {
        // Mask 1 selects the default, so enabled ends up false.
        this(false, 1, (DefaultConstructorMarker) null);
    }

}
