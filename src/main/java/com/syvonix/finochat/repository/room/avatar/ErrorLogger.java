package com.syvonix.finochat.repository.room.avatar;

import d.g.b.Intrinsics;

import io.b.d.f;

import org.gallarel.androidsdk.util.Log;

/**
 * Logs failures of the asynchronous room avatar build; the view is left unchanged.
 */
final class ErrorLogger<T> implements f<Throwable> {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    ErrorLogger() {
    }

    @Override
    public final void accept(Throwable it) {
        Intrinsics.a((Object) it, "it");
        Log.e("RoomAvatarHelper", it.getLocalizedMessage());
    }
}
