/*
 * Immutable bus event for the incoming case that holds a nullable room check flag and room id.
 * post hands the instance to BusEvent's default publisher.
 */
package com.syvonix.finovideochat.model;

import com.syvonix.finochat.repository.event.BusEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

public final class FinishJitSiIncomingCallActivityEvent implements BusEvent {

    @Nullable
    private final Boolean checkRoom;

    @Nullable
    private final String roomId;


    public FinishJitSiIncomingCallActivityEvent() {
        this(null, null, 3, null);
    }

    public FinishJitSiIncomingCallActivityEvent(@Nullable final Boolean checkRoom, @Nullable final String roomId) {
        super();
        this.checkRoom = checkRoom;
        this.roomId = roomId;
    }

    /* synthetic */ public FinishJitSiIncomingCallActivityEvent(Boolean checkRoom, String roomId,
                                               int mask, DefaultConstructorMarker marker) {
        // Each set bit of mask replaces its argument with a default. Bit 1 sets checkRoom to false
        // and bit 2 sets roomId to null. The no-argument constructor passes 3, so both fields get
        // their defaults.
        this((mask & 1) != 0 ? Boolean.valueOf(false) : checkRoom, (mask & 2) != 0 ? (String) null : roomId);
    }

    @Nullable
    public final Boolean getCheckRoom() {
        return this.checkRoom;
    }


    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    public void post() {
        BusEvent.BusEventDefaults.publish(this);
    }
}
