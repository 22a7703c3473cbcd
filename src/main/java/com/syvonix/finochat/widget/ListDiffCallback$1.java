package com.syvonix.finochat.widget;

/**
 * Default contents comparator: items match when they are equal, with two nulls counting as equal.
 */
final class ListDiffCallback$1 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public static final ListDiffCallback$1 INSTANCE = new ListDiffCallback$1();

    ListDiffCallback$1() {
        super(2);
    }

    public final boolean compare(Object obj, Object obj2) {
        return kotlin.jvm.internal.Intrinsics.areEqual(obj, obj2);
    }

    public final /* bridge */ /* synthetic */ Object invoke(Object obj, Object obj2) {
        return Boolean.valueOf(compare(obj, obj2));
    }
}
