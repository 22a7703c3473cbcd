/*
 * One-argument Kotlin predicate that is true when a WeakReference to a Context has lost its
 * referent; ThemeKit passes it to removeAll to prune collected contexts from its list. invoke
 * casts its argument and boxes the result, so anything other than a WeakReference throws
 * ClassCastException.
 */
package com.syvonix.finochat.repository;

import android.content.Context;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class StaleContextPredicate extends Lambda implements Function1 {
    public static final StaleContextPredicate INSTANCE = new StaleContextPredicate();

    StaleContextPredicate() {
        super(1);
    }

    public final boolean isCleared(@NotNull WeakReference<Context> weakReference) {
        Intrinsics.checkParameterIsNotNull(weakReference, "it");
        return weakReference.get() == null;
    }

    public Object invoke(Object obj) {
        return Boolean.valueOf(isCleared((WeakReference<Context>) (WeakReference) obj));
    }
}
