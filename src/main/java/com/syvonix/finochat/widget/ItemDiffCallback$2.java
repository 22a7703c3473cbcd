package com.syvonix.finochat.widget;

/**
 * Default contents comparator: items match when they are equal, with null equal to null.
 */
final class ItemDiffCallback$2 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public static final ItemDiffCallback$2 INSTANCE = new ItemDiffCallback$2();

    ItemDiffCallback$2() {
        super(2);
    }

    public final boolean compare(Object obj, Object obj2) {
        return kotlin.jvm.internal.Intrinsics.areEqual(obj, obj2);
    }

    public final /* bridge */ /* synthetic */ Object invoke(Object obj, Object obj2) {
        return Boolean.valueOf(compare(obj, obj2));
    }
}
