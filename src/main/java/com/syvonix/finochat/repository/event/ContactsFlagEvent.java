/*
 * Immutable bus event holding one enabled flag; unlike some sibling events, it defines no publish
 * helper of its own.
 */
package com.syvonix.finochat.repository.event;

public final class ContactsFlagEvent implements BusEvent {

    private final boolean enabled;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public ContactsFlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
