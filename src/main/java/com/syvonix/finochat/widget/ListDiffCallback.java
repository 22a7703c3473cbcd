/*
 * Feeds two list snapshots to DiffUtil.Callback, deciding identity, content equality and change
 * payload through supplied functions. DiffUtil asks for the two sizes, then calls areItemsTheSame
 * by index, and calls areContentsTheSame and getChangePayload only for matched pairs. The id
 * function must be given; content and payload default to equals and no payload.
 */
package com.syvonix.finochat.widget;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ListDiffCallback<T> extends android.support.v7.util.DiffUtil.Callback {

    /**
     * Both lists are stored as passed and read by index, so changing either list while a diff runs
     * changes the positions DiffUtil sees.
     */
    @NotNull
    private final List<T> oldList;

    @NotNull
    private final List<T> newList;

    @NotNull
    private final kotlin.jvm.functions.Function1<T, Object> idSelector;

    @NotNull
    private final kotlin.jvm.functions.Function2<T, T, Boolean> contentsComparator;

    @NotNull
    private final kotlin.jvm.functions.Function2<T, T, Object> payloadSelector;

    public ListDiffCallback(@NotNull List<? extends T> old, @NotNull List<? extends T> newItems,
                            @NotNull kotlin.jvm.functions.Function1<? super T, ? extends Object> id,
                            @NotNull kotlin.jvm.functions.Function2<? super T, ? super T, Boolean> content,
                            @NotNull kotlin.jvm.functions.Function2<? super T, ? super T, ? extends Object> payload) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(old, "old");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(newItems, "new");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(id, "id");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(content, "content");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(payload, "payload");
        this.oldList = (List<T>) old;
        this.newList = (List<T>) newItems;
        this.idSelector = (kotlin.jvm.functions.Function1<T, Object>) id;
        this.contentsComparator = (kotlin.jvm.functions.Function2<T, T, Boolean>) content;
        this.payloadSelector = (kotlin.jvm.functions.Function2<T, T, Object>) payload;
    }

    /**
     * Kotlin default-argument bridge: bit 8 defaults the content comparator and bit 16 defaults
     * the payload function. No bit defaults the id selector, so it is required.
     */
    public /* synthetic */ ListDiffCallback(List old, List newItems, kotlin.jvm.functions.Function1 id, kotlin.jvm.functions.Function2 content, kotlin.jvm.functions.Function2 payload,
                                         int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(old, newItems, id, (i & 8) != 0 ? DefaultContentSame.INSTANCE : content,
                (i & 16) != 0 ? DefaultPayload.INSTANCE : payload);
    }

    // old list
    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    // new list
    @Override
    public int getNewListSize() {
        return newList.size();
    }

    /**
     * Example: old ids [1, 2] and new ids [2, 3] give one matched pair (old 1, new 0). The old
     * item with id 1 is reported as removed and the new item with id 3 as inserted.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = oldList.get(oldItemPosition);
        // Null entries throw NullPointerException here rather than reaching the id selector.
        if (oldItem == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        Object oldId = idSelector.invoke(oldItem);
        T newItem = newList.get(newItemPosition);
        if (newItem == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(oldId, idSelector.invoke(newItem));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Called only for pairs already matched by id. The default comparator uses equals, so an
        // item whose fields changed but whose id did not is reported as changed.
        return contentsComparator.invoke(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // A null payload, which the default returns, makes the matched row rebind in full instead
        // of receiving a partial update.
        return payloadSelector.invoke(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    static final class DefaultContentSame extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
        public static final DefaultContentSame INSTANCE = new DefaultContentSame();

        DefaultContentSame() {
            super(2);
        }

        public final boolean compare(Object obj, Object obj2) {
            return kotlin.jvm.internal.Intrinsics.areEqual(obj, obj2);
        }

        public final /* bridge */ /* synthetic */ Object invoke(Object obj, Object obj2) {
            return Boolean.valueOf(compare(obj, obj2));
        }
    }

    static final class DefaultPayload extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
        public static final DefaultPayload INSTANCE = new DefaultPayload();

        DefaultPayload() {
            super(2);
        }

        @Nullable
        public final Void compare(Object obj, Object obj2) {
            return null;
        }

        public final /* bridge */ /* synthetic */ Object invoke(Object obj, Object obj2) {
            return compare(obj, obj2);
        }
    }
}
