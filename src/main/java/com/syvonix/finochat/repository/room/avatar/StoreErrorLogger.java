package com.syvonix.finochat.repository.room.avatar;

import io.b.d.f;

import org.gallarel.androidsdk.util.Log;

/**
 * Logs errors from collecting the member avatar URLs; nothing is rethrown.
 */
final class StoreErrorLogger<T> implements f<Throwable> {
    public static final StoreErrorLogger INSTANCE = new StoreErrorLogger();

    StoreErrorLogger() {
    }

    @Override
    public final void accept(Throwable th) {
        Log.e("RoomAvatarHelper", "RoomAvatarHelper.createStore()", th);
    }
}
