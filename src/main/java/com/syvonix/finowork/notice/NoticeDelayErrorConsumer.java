/*
 * Logs a failed notice delay request under the tag "NoticeDialogFragment" with the message
 * "delay". NoticeDialogFragment passes the shared instance as the error handler of that request's
 * subscription, so these errors are only logged.
 */
package com.syvonix.finowork.notice;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

final class NoticeDelayErrorConsumer<T> implements Consumer {
    public static final NoticeDelayErrorConsumer instance = new NoticeDelayErrorConsumer();

    public final void logDelayError(Throwable th) {
        AppLogger.LogDelegate logger = AppLogger.logger;
        Intrinsics.checkExpressionValueIsNotNull(th, "it");
        logger.logErrorWithThrowable("NoticeDialogFragment", "delay", th);
    }

    @Override
    public void accept(Object obj) {
        logDelayError((Throwable) obj);
    }
}
