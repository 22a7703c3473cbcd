package com.syvonix.finochat.widget;

import android.support.v7.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public final class DiffUtilsKt {

    public static final void dispatchUpdates(@NotNull RecyclerView.Adapter<?> dispatchChanges,
                                             @NotNull android.support.v7.g.c_2.a_2 callback) {
        d.g.b.l.b(dispatchChanges, "$this$dispatchChanges");
        d.g.b.l.b(callback, "callback");
        // Computes the whole diff from the callback first, then sends the resulting change events
        // to the adapter.
        android.support.v7.g.c_2.a(callback).a(dispatchChanges);
    }
}
