/*
 * Helpers that change the Set held by a MutableLiveData in place and then set that same instance
 * again. When the value is null the set is untouched, but setValue(null) still runs. setValue
 * requires the main thread, so both helpers must be called there.
 */
package com.syvonix.finowork.notice.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SetLiveDataKt {
    public static final <T> void add(@NotNull MutableLiveData<Set<T>> liveData, T item) {
        Intrinsics.checkParameterIsNotNull(liveData, "$this$add");
        Set<T> set = liveData.getValue();
        if (set != null) {
            set.add(item);
        }

        // Re-set the same set so observers are notified of the change
        liveData.setValue(liveData.getValue());
    }

    public static final <T> void remove(@NotNull MutableLiveData<Set<T>> liveData, T item) {
        Intrinsics.checkParameterIsNotNull(liveData, "$this$remove");
        Set<T> set = liveData.getValue();
        if (set != null) {
            set.remove(item);
        }

        liveData.setValue(liveData.getValue());
    }
}
