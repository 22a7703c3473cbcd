/*
 * Rx error consumer for the sensitive-word load chain; it logs the failure and its throwable under
 * the SensitiveWordUtils tag and leaves any seeker already built in place.
 */
package com.syvonix.finochat.util;

import io.reactivex.functions.Consumer;

final class ErrorLogger<T> implements Consumer {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    ErrorLogger() {
    }

    public final void logError(Throwable it) {
        AppLogger.logErrorWithThrowable("SensitiveWordUtils", "敏感词获取失败", it);
    }

    @Override
    public void accept(Object o) {
        logError((Throwable) o);
    }

}
