package com.syvonix.finochat.repository.event;

import com.syvonix.finochat.model.space.SpaceType;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Bus event carrying a non-null SpaceType that is checked at construction; publish posts the event
 * to the shared RxBus.
 */
public final class SpaceTypeEvent implements BusEvent {

    @NotNull
    private final SpaceType spaceType;

    @NotNull
    public final SpaceType getSpaceType() {
        return this.spaceType;
    }

    public SpaceTypeEvent(@NotNull SpaceType type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.spaceType = type;
    }

    public void publish() {
        BusEvent.BusEventDefaults.publish(this);
    }
}
