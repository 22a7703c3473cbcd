package com.syvonix.finocustomerserviceapi;

/**
 * Dispatch stages with integer codes 0 to 4 stored per constant, so getValue does not depend on
 * declaration order.
 */
public enum DispatchState {
    NONE(0),
    SELECTED(1),
    DISPATCHING(2),
    ACCEPTED(3),
    TIMEOUT(4);

    private final int value;

    public final int getValue() {
        return this.value;
    }

    private DispatchState(int value) {
        this.value = value;
    }
}
