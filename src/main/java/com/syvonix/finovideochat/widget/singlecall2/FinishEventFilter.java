/*
 * RxJava predicate, shared through one instance, that passes only FinishSingleCallActivityEvent
 * objects, so a later cast to that type cannot fail.
 */
package com.syvonix.finovideochat.widget.singlecall2;

import com.syvonix.finovideochat.model.FinishSingleCallActivityEvent;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public final class FinishEventFilter<T>
implements Predicate<Object> {
    public static final FinishEventFilter INSTANCE = new FinishEventFilter();

    @Override
    public final boolean test(@NotNull Object object) {
        // A null item throws here instead of being filtered out.
        Intrinsics.checkParameterIsNotNull(object, "it");
        return object instanceof FinishSingleCallActivityEvent;
    }
}
