/*
 * Immutable bus event holding one non-null call id. post publishes the instance through BusEvent's
 * default publisher.
 */
package com.syvonix.finovideochat.model;

import com.syvonix.finochat.repository.event.BusEvent;

import org.jetbrains.annotations.NotNull;

public final class FinishSingleCallActivityEvent implements BusEvent {

    @NotNull
    private final String callId;

    @NotNull
    public final String getCallId() {
        return callId;
    }

    public FinishSingleCallActivityEvent(@NotNull final String callId) {
        super();
        this.callId = callId;
    }

    public void post() {
        BusEvent.BusEventDefaults.publish(this);
    }
}
