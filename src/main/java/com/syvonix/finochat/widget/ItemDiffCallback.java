/*
 * Adapts three functions into a DiffUtil.ItemCallback: one picks an item's identity, one decides
 * whether two matched items show the same content, and one builds a change payload. Each omitted
 * function falls back to a default: the item itself as its id, equals for content, and no payload.
 */
package com.syvonix.finochat.widget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemDiffCallback<T> extends android.support.v7.util.DiffUtil.ItemCallback<T> {

    @NotNull
    private final kotlin.jvm.functions.Function1<T, Object> idSelector;

    @NotNull
    private final kotlin.jvm.functions.Function2<T, T, Boolean> contentComparator;

    @NotNull
    private final kotlin.jvm.functions.Function2<T, T, Object> payloadProvider;

    /**
     * Passes mask 7 (bits 1, 2 and 4), so all three functions take their defaults.
     */
    public ItemDiffCallback() {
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

    /**
     * Kotlin default-argument bridge: bit 1 replaces id, bit 2 replaces content and bit 4 replaces
     * payload with the shared default lambdas. For mask 5, only id and payload are defaulted.
     */
    public /* synthetic */ ItemDiffCallback(kotlin.jvm.functions.Function1 id, kotlin.jvm.functions.Function2 content, kotlin.jvm.functions.Function2 payload,
                                          int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? DefaultId.INSTANCE : id,
                (i & 2) != 0 ? DefaultContentSame.INSTANCE : content,
                (i & 4) != 0 ? DefaultPayload.INSTANCE : payload);
    }

    @Override
    public boolean areItemsTheSame(T oldItem, T newItem) {
        // Compares the selected ids with null-safe equals. Two items with equal ids are treated as
        // the same entry even if other fields differ, and only then does DiffUtil ask about
        // contents.
        return kotlin.jvm.internal.Intrinsics.areEqual(idSelector.invoke(oldItem), idSelector.invoke(newItem));
    }

    @Override
    public boolean areContentsTheSame(T oldItem, T newItem) {
        return contentComparator.invoke(oldItem, newItem);
    }

    @Nullable
    @Override
    public Object getChangePayload(T oldItem, T newItem) {
        // A null result means no partial payload, so the bound view holder is rebound in full.
        return payloadProvider.invoke(oldItem, newItem);
    }

    /**
     * Uses the item itself as its id, so identity falls back to the item's own equals. A null item
     * throws NullPointerException.
     */
    static final class DefaultId extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
        public static final DefaultId INSTANCE = new DefaultId();

        DefaultId() {
            super(1);
        }

        @Override
        public final /* bridge */ /* synthetic */ Object invoke(Object obj) {
            if (obj != null) {
                return obj;
            }
            kotlin.jvm.internal.Intrinsics.throwNpe();
            return obj;
        }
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

    /**
     * Always answers null, so by default every content change triggers a full rebind.
     */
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
