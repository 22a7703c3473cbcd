package com.syvonix.finochat.repository.netdisk;

import com.syvonix.finochat.util.AppLogger;

import d.g.b.Intrinsics;

import io.b.d.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Shared error handler for trace reporting. Trace failures are logged and never rethrown, so they
 * cannot affect the operation that triggered them.
 */
final class TraceErrorConsumer<T> implements Consumer {
    public static final TraceErrorConsumer instance;

    public final void logTraceError(@NotNull Throwable it) {
        AppLogger.Companion logger = AppLogger.Companion;
        Intrinsics.a(it, "it");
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
