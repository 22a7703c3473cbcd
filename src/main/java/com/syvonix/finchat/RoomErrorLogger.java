package com.syvonix.finchat;

import com.syvonix.finochat.util.AppLogger;

import d.g.b.Intrinsics;

import io.b.d.Consumer;

/**
 * Error consumer for the open-room poll; it only logs, so a failed poll ends quietly.
 */
final class RoomErrorLogger<T> implements Consumer<Throwable> {

    public static final RoomErrorLogger INSTANCE;

    public final void logError(Throwable it) {
        AppLogger.LogDelegate logDelegate = AppLogger.logger;
        Intrinsics.a((Object) it, "it");
        String str = it.getLocalizedMessage();
        // Throws if the throwable has no localized message, because the Kotlin null check rejects
        // null.
        Intrinsics.a((Object) str, "it.localizedMessage");
        logDelegate.e("OpenRoomBridge", str);
    }

    @Override
    public void accept(Throwable t) {
        logError(t);
    }

    static {
        INSTANCE = new RoomErrorLogger();
    }

    private RoomErrorLogger() {
    }

}
