package com.syvonix.finochat.widget;

/**
 * Default id selector: the item is its own id; a null item is rejected.
 */
final class ItemDiffCallback$1 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ItemDiffCallback$1 INSTANCE = new ItemDiffCallback$1();

    ItemDiffCallback$1() {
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
