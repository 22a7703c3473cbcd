package com.syvonix.finchat;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

/**
 * Error consumer for the open-room poll; it only logs, so a failed poll ends quietly.
 */
final class RoomErrorLogger<T> implements Consumer<Throwable> {

    public static final RoomErrorLogger INSTANCE;

    public final void logError(Throwable it) {
        AppLogger.LogDelegate logDelegate = AppLogger.logger;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        String str = it.getLocalizedMessage() != null ? it.getLocalizedMessage() : it.toString();
        // Falls back to the throwable's string form when it has no localized message, because the
        // Kotlin null check rejects null.
        Intrinsics.checkExpressionValueIsNotNull(str, "it.localizedMessage");
        logDelegate.logError("OpenRoomBridge", str);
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
