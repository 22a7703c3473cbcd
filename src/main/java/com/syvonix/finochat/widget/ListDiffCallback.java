package com.syvonix.finochat.widget;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Diff callback comparing two lists by a selected id first, then by contents, with an optional
 * change payload.
 */
public final class ListDiffCallback<T> extends android.support.v7.g.c_2.a_2 {

    @NotNull
    private final List<T> oldList;

    @NotNull
    private final List<T> newList;

    @NotNull
    private final d.g.a.b_2<T, Object> idSelector;

    @NotNull
    private final d.g.a.m<T, T, Boolean> contentsComparator;

    @NotNull
    private final d.g.a.m<T, T, Object> payloadSelector;

    public ListDiffCallback(@NotNull List<? extends T> old, @NotNull List<? extends T> newItems,
                            @NotNull d.g.a.b_2<? super T, ? extends Object> id,
                            @NotNull d.g.a.m<? super T, ? super T, Boolean> content,
                            @NotNull d.g.a.m<? super T, ? super T, ? extends Object> payload) {
        d.g.b.l.b(old, "old");
        d.g.b.l.b(newItems, "new");
        d.g.b.l.b(id, "id");
        d.g.b.l.b(content, "content");
        d.g.b.l.b(payload, "payload");
        this.oldList = (List<T>) old;
        this.newList = (List<T>) newItems;
        this.idSelector = (d.g.a.b_2<T, Object>) id;
        this.contentsComparator = (d.g.a.m<T, T, Boolean>) content;
        this.payloadSelector = (d.g.a.m<T, T, Object>) payload;
    }

    /**
     * Bits 8 and 16 of the mask pick the defaults: contents compared with equality, and no
     * payload.
     */
    public /* synthetic */ ListDiffCallback(List old, List newItems, d.g.a.b_2 id, d.g.a.m content, d.g.a.m payload,
                                         int i, d.g.b.g marker) {
        this(old, newItems, id, (i & 8) != 0 ? ListDiffCallback$1.INSTANCE : content,
                (i & 16) != 0 ? ListDiffCallback$2.INSTANCE : payload);
    }

    // old list
    @Override
    public int a() {
        return oldList.size();
    }

    // new list
    @Override
    public int b() {
        return newList.size();
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        // Null items are rejected before the id selector runs, so ids are only taken from non-null
        // elements.
        T oldItem = oldList.get(oldItemPosition);
        if (oldItem == null) {
            d.g.b.l.a();
        }
        Object oldId = idSelector.invoke(oldItem);
        T newItem = newList.get(newItemPosition);
        if (newItem == null) {
            d.g.b.l.a();
        }
        // Two positions are the same item when their selected ids are equal, even if other fields
        // differ.
        return d.g.b.l.a(oldId, idSelector.invoke(newItem));
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        return contentsComparator.a(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    @Nullable
    @Override
    public Object c(int oldItemPosition, int newItemPosition) {
        return payloadSelector.a(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

}
