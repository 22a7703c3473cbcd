/*
 * Logs a failed request to mark a notice read under the tag "NoticeDialogFragment" with the
 * message "updateStatus". NoticeDialogFragment passes the shared instance as that subscription's
 * error handler, so these failures are only logged.
 */
package com.syvonix.finowork.notice;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

final class NoticeUpdateStatusErrorConsumer<T> implements Consumer {
    public static final NoticeUpdateStatusErrorConsumer instance = new NoticeUpdateStatusErrorConsumer();

    public final void logUpdateStatusError(Throwable th) {
        AppLogger.LogDelegate logger = AppLogger.logger;
        Intrinsics.checkExpressionValueIsNotNull(th, "it");
        logger.logErrorWithThrowable("NoticeDialogFragment", "updateStatus", th);
    }

    @Override
    public void accept(Object obj) {
        logUpdateStatusError((Throwable) obj);
    }
}
