/*
 * Pairs an integer progress value with an optional payload, such as a step of a long-running task
 * that may end with a result. hasData is derived once, in the two-argument constructor, from
 * whether the payload is non-null, and never changes after that.
 */
package com.syvonix.finochat.repository.common;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgressResult<T> {
    private final int progress;
    @Nullable
    private final T data;
    private final boolean hasData;

    public ProgressResult() {
        // Mask 3 has both bits set, so this resolves to progress 0 and data null, and hasData is
        // therefore false.
        this(0, null, 3, null);
    }

    public ProgressResult(int progress, @Nullable T data) {
        this.progress = progress;
        this.data = data;
        // Because this flag is derived from the stored payload, equals and hashCode can leave it
        // out: equal progress and equal data always give equal hasData.
        hasData = this.data != null;
    }

    // Default-argument constructor: mask bit 0 defaults progress, bit 1 defaults data.
    public ProgressResult(int progress, Object data, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : progress, (T) ((mask & 2) != 0 ? null : data));
    }

    public final boolean hasData() {
        return hasData;
    }

    public final int getProgress() {
        return progress;
    }

    @Nullable
    public final T getData() {
        return data;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof ProgressResult)) return false;
        ProgressResult<?> other1 = (ProgressResult<?>) other;
        return progress == other1.progress
                && Intrinsics.areEqual(data, other1.data);
    }

    @Override
    public int hashCode() {
        int result = progress;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "ProgressResult(progress=" + progress +
                ", data=" + data +
                ")";
    }

}
