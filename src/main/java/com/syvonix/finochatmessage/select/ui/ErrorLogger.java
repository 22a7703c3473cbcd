/*
 * Error consumer for the room-loading stream: it logs each throwable's localized message under the
 * ChatSelectorFragment tag, using the shared INSTANCE.
 */
package com.syvonix.finochatmessage.select.ui;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class ErrorLogger<T> implements Consumer<Throwable> {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    ErrorLogger() {
    }

    public final void logError(Throwable th) {
        Log.e("ChatSelectorFragment", th.getLocalizedMessage());
    }

    @Override
    public void accept(Throwable th) {
        logError(th);
    }
}
