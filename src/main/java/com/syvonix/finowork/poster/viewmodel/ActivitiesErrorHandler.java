/*
 * Logs a failed activities load by its localized message under the PosterViewModel tag;
 * PosterViewModel.loadActivities passes the single INSTANCE as its error consumer.
 */
package com.syvonix.finowork.poster.viewmodel;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class ActivitiesErrorHandler implements Consumer<Throwable> {
    public static final ActivitiesErrorHandler INSTANCE;

    @Override
    public final void accept(Throwable it) {
        AppLogger.logger.logError("PosterViewModel", it.getLocalizedMessage());
    }

    static {
        ActivitiesErrorHandler handler = new ActivitiesErrorHandler();
        INSTANCE = handler;
    }
}
