package com.syvonix.finochat.widget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-item diff callback with the same id, contents and payload rules as the list version.
 */
public final class ItemDiffCallback<T> extends android.support.v7.g.c_2.c_3<T> {

    @NotNull
    private final d.g.a.b_2<T, Object> idSelector;

    @NotNull
    private final d.g.a.m<T, T, Boolean> contentComparator;

    @NotNull
    private final d.g.a.m<T, T, Object> payloadProvider;

    public ItemDiffCallback() {
        // Mask 7 sets all three low bits, so every argument falls back to its default.
        this(null, null, null, 7, null);
    }

    public ItemDiffCallback(@NotNull d.g.a.b_2<? super T, ? extends Object> id,
                            @NotNull d.g.a.m<? super T, ? super T, Boolean> content,
                            @NotNull d.g.a.m<? super T, ? super T, ? extends Object> payload) {
        d.g.b.l.b(id, "id");
        d.g.b.l.b(content, "content");
        d.g.b.l.b(payload, "payload");
        this.idSelector = (d.g.a.b_2<T, Object>) id;
        this.contentComparator = (d.g.a.m<T, T, Boolean>) content;
        this.payloadProvider = (d.g.a.m<T, T, Object>) payload;
    }

    public /* synthetic */ ItemDiffCallback(d.g.a.b_2 id, d.g.a.m content, d.g.a.m payload,
                                          int i, d.g.b.g marker) {
        // Bits 1, 2 and 4 select the default id selector, contents comparator and payload
        // provider.
        this((i & 1) != 0 ? ItemDiffCallback$1.INSTANCE : id,
                (i & 2) != 0 ? ItemDiffCallback$2.INSTANCE : content,
                (i & 4) != 0 ? ItemDiffCallback$3.INSTANCE : payload);
    }

    @Override
    public boolean a(T oldItem, T newItem) {
        return d.g.b.l.a(idSelector.invoke(oldItem), idSelector.invoke(newItem));
    }

    @Override
    public boolean b(T oldItem, T newItem) {
        return contentComparator.a(oldItem, newItem);
    }

    @Nullable
    @Override
    public Object c(T oldItem, T newItem) {
        return payloadProvider.a(oldItem, newItem);
    }
}
