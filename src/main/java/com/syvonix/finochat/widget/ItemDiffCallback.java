package com.syvonix.finochat.widget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-item diff callback with the same id, contents and payload rules as the list version.
 */
public final class ItemDiffCallback<T> extends android.support.v7.util.DiffUtil.ItemCallback<T> {

    @NotNull
    private final kotlin.jvm.functions.Function1<T, Object> idSelector;

    @NotNull
    private final kotlin.jvm.functions.Function2<T, T, Boolean> contentComparator;

    @NotNull
    private final kotlin.jvm.functions.Function2<T, T, Object> payloadProvider;

    public ItemDiffCallback() {
        // Mask 7 sets all three low bits, so every argument falls back to its default.
        this(null, null, null, 7, null);
    }

    public ItemDiffCallback(@NotNull kotlin.jvm.functions.Function1<? super T, ? extends Object> id,
                            @NotNull kotlin.jvm.functions.Function2<? super T, ? super T, Boolean> content,
                            @NotNull kotlin.jvm.functions.Function2<? super T, ? super T, ? extends Object> payload) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(id, "id");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(content, "content");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(payload, "payload");
        this.idSelector = (kotlin.jvm.functions.Function1<T, Object>) id;
        this.contentComparator = (kotlin.jvm.functions.Function2<T, T, Boolean>) content;
        this.payloadProvider = (kotlin.jvm.functions.Function2<T, T, Object>) payload;
    }

    public /* synthetic */ ItemDiffCallback(kotlin.jvm.functions.Function1 id, kotlin.jvm.functions.Function2 content, kotlin.jvm.functions.Function2 payload,
                                          int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bits 1, 2 and 4 select the default id selector, contents comparator and payload
        // provider.
        this((i & 1) != 0 ? ItemDiffCallback$1.INSTANCE : id,
                (i & 2) != 0 ? ItemDiffCallback$2.INSTANCE : content,
                (i & 4) != 0 ? ItemDiffCallback$3.INSTANCE : payload);
    }

    @Override
    public boolean areItemsTheSame(T oldItem, T newItem) {
        return kotlin.jvm.internal.Intrinsics.areEqual(idSelector.invoke(oldItem), idSelector.invoke(newItem));
    }

    @Override
    public boolean areContentsTheSame(T oldItem, T newItem) {
        return contentComparator.invoke(oldItem, newItem);
    }

    @Nullable
    @Override
    public Object getChangePayload(T oldItem, T newItem) {
        return payloadProvider.invoke(oldItem, newItem);
    }
}
