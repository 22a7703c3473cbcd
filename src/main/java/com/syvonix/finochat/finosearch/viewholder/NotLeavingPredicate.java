/*
 * Filters stream events so they pass only while the given room is not in the middle of leaving.
 */
package com.syvonix.finochat.finosearch.viewholder;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;

final class NotLeavingPredicate<T> implements Predicate<Object> {

	NotLeavingPredicate(Room room) {
		this.room = room;
	}

	@Override
	public final boolean test(@NotNull Object it) {
		// Reads the room's state at each test, so the result follows changes made after
		// construction; the event value itself is ignored.
		return !room.isLeaving();
	}

    private final Room room;
}
