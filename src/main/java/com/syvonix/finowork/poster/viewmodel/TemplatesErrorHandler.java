/*
 * Logs a failed templates load by its localized message under the PosterViewModel tag;
 * PosterViewModel.loadTemplates passes the single INSTANCE as its error consumer.
 */
package com.syvonix.finowork.poster.viewmodel;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class TemplatesErrorHandler implements Consumer<Throwable> {
    public static final TemplatesErrorHandler INSTANCE;

    @Override
    public final void accept(Throwable it) {
        AppLogger.logger.logError("PosterViewModel", it.getLocalizedMessage());
    }

    static {
        TemplatesErrorHandler handler = new TemplatesErrorHandler();
        INSTANCE = handler;
    }
}
