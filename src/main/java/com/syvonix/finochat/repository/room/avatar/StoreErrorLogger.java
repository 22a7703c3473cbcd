/*
 * Error handler for the member-to-URL stream in initBitmaps; it logs the throwable with its stack
 * trace, and the store keeps the URLs that arrived before the error.
 */
package com.syvonix.finochat.repository.room.avatar;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class StoreErrorLogger<T> implements Consumer<Throwable> {
    public static final StoreErrorLogger INSTANCE = new StoreErrorLogger();

    StoreErrorLogger() {
    }

    @Override
    public final void accept(Throwable th) {
        Log.e("RoomAvatarHelper", "RoomAvatarHelper.createStore()", th);
    }
}
