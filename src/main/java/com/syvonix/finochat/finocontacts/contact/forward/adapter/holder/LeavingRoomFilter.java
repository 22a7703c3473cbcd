package com.syvonix.finochat.finocontacts.contact.forward.adapter.holder;

import d.g.b.Intrinsics;

import io.b.d.Predicate;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;

/**
 * Passes a click event only while the room is not being left; the event itself is ignored.
 */
final class LeavingRoomFilter<T> implements Predicate<Object> {
    final Room room;

    LeavingRoomFilter(Room room) {
        this.room = room;
    }

    @Override
    public final boolean test(@NotNull Object t) {
        Intrinsics.b(t, "it");
        return !room.isLeaving();
    }
}
