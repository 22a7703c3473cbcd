/*
 * Logs failures of the background remark save that RemarkManager.getRemark starts, under tag
 * "RemarkManager" with message "setRemark". accept casts the incoming value to Throwable, and one
 * stateless INSTANCE is shared.
 */
package com.syvonix.finochat.repository.cache;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class RemarkSetErrorHandler<T> implements Consumer {
    public static final RemarkSetErrorHandler INSTANCE
            = new RemarkSetErrorHandler();

    public final void logSetRemarkError(Throwable it) {
        AppLogger.LogDelegate delegate = AppLogger.logger;
        String tag = "RemarkManager";
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        delegate.logErrorWithThrowable(tag, "setRemark", it);
    }

    @Override
    public void accept(Object value) {
        this.logSetRemarkError((Throwable) value);
    }
}
