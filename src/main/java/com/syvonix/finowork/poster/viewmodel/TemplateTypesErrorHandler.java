/*
 * Logs a failed template-type load by its localized message under the PosterViewModel tag;
 * PosterViewModel.loadTemplateTypes passes the single INSTANCE as its error consumer.
 */
package com.syvonix.finowork.poster.viewmodel;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class TemplateTypesErrorHandler implements Consumer<Throwable> {
    public static final TemplateTypesErrorHandler INSTANCE;

    @Override
    public final void accept(Throwable it) {
        AppLogger.logger.logError("PosterViewModel", it.getLocalizedMessage());
    }

    static {
        TemplateTypesErrorHandler handler = new TemplateTypesErrorHandler();
        INSTANCE = handler;
    }
}
