/*
 * Logs a failed products load by its localized message under the PosterViewModel tag;
 * PosterViewModel.loadProducts passes the single INSTANCE as its error consumer.
 */
package com.syvonix.finowork.poster.viewmodel;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class ProductsErrorHandler implements Consumer<Throwable> {
    public static final ProductsErrorHandler INSTANCE;

    @Override
    public final void accept(Throwable it) {
        AppLogger.logger.logError("PosterViewModel", it.getLocalizedMessage());
    }

    static {
        ProductsErrorHandler handler = new ProductsErrorHandler();
        INSTANCE = handler;
    }
}
