/*
 * Error callback for ContactManager's debounced refresh subscription. It logs under the
 * "ContactManager" tag; fetch failures go to FetchErrorHandler instead.
 */
package com.syvonix.finochat.repository.cache;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class RefreshErrorHandler<T> implements Consumer {

    public static final RefreshErrorHandler INSTANCE = new RefreshErrorHandler();

    public final void logError(Throwable it) {
        AppLogger.LogDelegate logger = AppLogger.logger;
        logger.logErrorWithThrowable("ContactManager", "refreshContactSubject", it);
    }

    @Override
    public void accept(Object value) {
        this.logError((Throwable)value);
    }

}
