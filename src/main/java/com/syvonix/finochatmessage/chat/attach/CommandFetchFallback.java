/*
 * Error fallback for the command-list fetch: it logs the failure under the GlobalCommandHelper and
 * getCommand labels and replaces the failed Single with a silent one, so code chained after the
 * fetch does not run.
 */
package com.syvonix.finochatmessage.chat.attach;

import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochatmessage.model.command.Command;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CommandFetchFallback implements Function<Throwable, SingleSource<? extends List<Command>>> {
    public static final CommandFetchFallback INSTANCE = new CommandFetchFallback();

    @Override
    public final Single<List<Command>> apply(@NotNull Throwable it) {
        AppLogger.logger.logErrorWithThrowable("GlobalCommandHelper", "getCommand", it);
        // never emits, so a failed fetch leaves the command list unset
        return Single.never();
    }
}
