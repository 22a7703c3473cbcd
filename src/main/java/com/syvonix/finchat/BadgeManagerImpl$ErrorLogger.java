package com.syvonix.finchat;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

/**
 * Logs refresh errors under the class tag so a failed count fetch does not crash the subscription.
 */
final class BadgeManagerImpl$ErrorLogger<T> implements Consumer {
    public static final BadgeManagerImpl$ErrorLogger instance = new BadgeManagerImpl$ErrorLogger<>();

    public final void logError(Throwable it) {
        Log.e("BadgeManagerImpl", "", it);
    }

    @Override
    public void accept(Object error) {
        logError((Throwable) error);
    }
}
