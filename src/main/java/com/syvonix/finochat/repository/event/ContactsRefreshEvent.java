/*
 * Immutable bus event holding an enabled flag that defaults to false. The no-argument constructor
 * routes through the default-argument constructor, and publish posts the event to the shared
 * RxBus.
 */
package com.syvonix.finochat.repository.event;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContactsRefreshEvent implements BusEvent {

    private final boolean enabled;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public ContactsRefreshEvent(boolean enabled) {
        this.enabled = enabled;
    }

    // Default-argument constructor: bit 0 of mask means "use the default value false".
    public ContactsRefreshEvent(boolean enabled, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : enabled);
    }

    public ContactsRefreshEvent() {
        // Trace: mask 1 makes (1 & 1) != 0 true, so enabled becomes false whatever the first
        // argument is.
        this(false, 1, (DefaultConstructorMarker) null);
    }

    public void publish() {
        BusEvent.BusEventDefaults.publish(this);
    }

}
