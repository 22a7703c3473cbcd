/*
 * Applies a DiffUtil comparison to a RecyclerView adapter in one call.
 */
package com.syvonix.finochat.widget;

import android.support.v7.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public final class DiffUtilsKt {

    public static final void dispatchUpdates(@NotNull RecyclerView.Adapter<?> dispatchChanges,
                                             @NotNull android.support.v7.util.DiffUtil.Callback callback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dispatchChanges, "$this$dispatchChanges");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(callback, "callback");
        // calculateDiff runs on the calling thread, and dispatchUpdatesTo then sends insert,
        // remove, move and change notifications, so the adapter's data must already hold the new
        // list.
        android.support.v7.util.DiffUtil.calculateDiff(callback).dispatchUpdatesTo(dispatchChanges);
    }
}
