/*
 * Singleton RxJava error consumer that logs a failed findUrl lookup under the "ShareActivity" tag
 * with the error's localized message; a null error fails the Kotlin null check instead.
 */
package com.syvonix.finochat.share;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

final class FindUrlErrorConsumer implements Consumer {
    public static final FindUrlErrorConsumer INSTANCE = new FindUrlErrorConsumer();

    public final void logFindUrlError(Throwable error) {
        AppLogger.LogDelegate logger = AppLogger.logger;
        Intrinsics.checkExpressionValueIsNotNull(error, "it");
        logger.logError("ShareActivity", "findUrl : " + error.getLocalizedMessage());
    }

    @Override
    public void accept(Object o) {
        logFindUrlError((Throwable) o);
    }
}
