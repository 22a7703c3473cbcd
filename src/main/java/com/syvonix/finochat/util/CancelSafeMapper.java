/*
 * Supplies the replacement Single for onErrorResumeNext. A CancellationException becomes a Single
 * that never emits, so the subscriber gets no callback. Any other error is re-emitted unchanged.
 */
package com.syvonix.finochat.util;

import java.util.concurrent.CancellationException;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

final class CancelSafeMapper<T, R> implements Function {
    public static final CancelSafeMapper INSTANCE = new CancelSafeMapper();

    /**
     * 取消异常转为不结束的 Single，其余异常原样传递
     */
    public final SingleSource<? extends T> mapError(@NotNull Throwable it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return (SingleSource)(it instanceof CancellationException ? Single.never() : Single.error(it));
    }

    /**
     * Untyped Function entry point: the argument must be a Throwable or the cast throws.
     */
    public Object apply(Object throwable) {
        return this.mapError((Throwable)throwable);
    }
}
