/*
 * Immutable bus event that carries a nullable room check flag and a nullable room id. post
 * publishes the instance through BusEvent's default publisher.
 */
package com.syvonix.finovideochat.model;

import com.syvonix.finochat.repository.event.BusEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

public final class FinishJitSiCallActivityEvent implements BusEvent {

    @Nullable
    private final Boolean checkRoom;

    @Nullable
    private final String roomId;


    public FinishJitSiCallActivityEvent() {
        this(null, null, 3, null);
    }

    public FinishJitSiCallActivityEvent(@Nullable final Boolean checkRoom, @Nullable final String roomId) {
        super();
        this.checkRoom = checkRoom;
        this.roomId = roomId;
    }

    /* synthetic */ public FinishJitSiCallActivityEvent(Boolean checkRoom, String roomId,
                                               int mask, DefaultConstructorMarker marker) {
        // Each set bit of mask replaces its argument with a default. Bit 1 gives checkRoom false
        // and bit 2 gives roomId null. The no-argument constructor passes 3, so it gets false and
        // null.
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
