/*
 * A shared error handler for trace submissions. It logs the throwable under the NetdiskService tag
 * with a reportTrace label and does nothing else, so a failed trace never reaches the user or the
 * operation that triggered it.
 */
package com.syvonix.finochat.repository.netdisk;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

final class TraceErrorConsumer<T> implements Consumer {
    public static final TraceErrorConsumer instance;

    public final void logTraceError(@NotNull Throwable it) {
        AppLogger.LogDelegate logger = AppLogger.logger;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        logger.logErrorWithThrowable("NetdiskService", "reportTrace", it);
    }

    @Override
    public void accept(Object o) {
        logTraceError((Throwable) o);
    }

    static {
        TraceErrorConsumer consumer = new TraceErrorConsumer();
        instance = consumer;
    }
}
