/*
 * Rx predicate that passes click events only while the room captured at construction is not being
 * left; the event itself is only null-checked.
 */
package com.syvonix.finochat.finocontacts.contact.forward.adapter.holder;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;

final class LeavingRoomFilter<T> implements Predicate<Object> {
    final Room room;

    LeavingRoomFilter(Room room) {
        this.room = room;
    }

    @Override
    public final boolean test(@NotNull Object t) {
        Intrinsics.checkParameterIsNotNull(t, "it");
        return !room.isLeaving();
    }
}
