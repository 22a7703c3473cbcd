/*
 * Error callback for ContactManager.refreshContact. It logs the throwable under the
 * "ContactManager" tag, including the missing-user-id error, and does not retry.
 */
package com.syvonix.finochat.repository.cache;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class FetchErrorHandler<T> implements Consumer {

    public static final FetchErrorHandler INSTANCE = new FetchErrorHandler();

    public final void logFailure(Throwable it) {
        AppLogger.LogDelegate logger = AppLogger.logger;
        logger.logErrorWithThrowable("ContactManager", "fetch contact failed", it);
    }

    @Override
    public void accept(Object value) {
        this.logFailure((Throwable)value);
    }

}
