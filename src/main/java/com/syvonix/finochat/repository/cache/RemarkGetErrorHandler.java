/*
 * Logs failures of the remark list load that RemarkManager.refreshRemarks starts, under tag
 * "RemarkManager" with message "getRemark". accept casts its value to Throwable, so it works as an
 * Rx error consumer, and one stateless INSTANCE is shared.
 */
package com.syvonix.finochat.repository.cache;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class RemarkGetErrorHandler<T> implements Consumer {
    public static final RemarkGetErrorHandler INSTANCE
            = new RemarkGetErrorHandler();

    public final void logGetRemarkError(Throwable it) {
        AppLogger.LogDelegate delegate = AppLogger.logger;
        String tag = "RemarkManager";
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        delegate.logErrorWithThrowable(tag, "getRemark", it);
    }

    @Override
    public void accept(Object value) {
        this.logGetRemarkError((Throwable) value);
    }
}
