/*
 * A LinearLayoutManager whose child layout pass catches any Exception thrown by the superclass
 * layout, prints its stack trace and returns normally, so the exception does not propagate to the
 * RecyclerView that requested the layout.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConsistentLinearLayoutManager extends LinearLayoutManager {
    public ConsistentLinearLayoutManager(@Nullable Context context) {
        super(context);
    }

    public ConsistentLinearLayoutManager(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(@Nullable RecyclerView.Recycler recycler, @NotNull RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        // Only Exception and its subclasses are caught; an Error thrown during layout still
        // propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
