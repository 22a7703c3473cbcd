/*
 * Logs any Rx error under the ForwardMultipleSearch tag. It prefers the throwable's localized
 * message and falls back to its string form when that message is null. One shared instance serves
 * every subscription.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

final class ErrorLogger<T> implements Consumer<Throwable> {
    public static final ErrorLogger instance = new ErrorLogger();

    ErrorLogger() {
    }

    @Override
    public final void accept(@NotNull Throwable th) {
        AppLogger.LogDelegate logDelegate = AppLogger.logger;
        String localizedMessage = th.getLocalizedMessage();
        logDelegate.logError("ForwardMultipleSearch", localizedMessage != null ? localizedMessage : String.valueOf(th));
    }
}
