/*
 * Logs a command-query error under the GlobalCommandHelper and queryCommand labels. The Href query
 * stream uses the shared instance in doOnError and as its error handler.
 */
package com.syvonix.finochatmessage.chat.attach;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class CommandQueryErrorLogger<T> implements Consumer<Throwable> {
    public static final CommandQueryErrorLogger INSTANCE = new CommandQueryErrorLogger();

    @Override
    public final void accept(Throwable throwable) {
        AppLogger.logger.logErrorWithThrowable("GlobalCommandHelper", "queryCommand", throwable);
    }
}
