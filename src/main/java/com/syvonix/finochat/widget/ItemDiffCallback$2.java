package com.syvonix.finochat.widget;

/**
 * Default contents comparator: items match when they are equal, with null equal to null.
 */
final class ItemDiffCallback$2 extends d.g.b.m implements d.g.a.m {
    public static final ItemDiffCallback$2 INSTANCE = new ItemDiffCallback$2();

    ItemDiffCallback$2() {
        super(2);
    }

    public final boolean compare(Object obj, Object obj2) {
        return d.g.b.l.a(obj, obj2);
    }

    public final /* bridge */ /* synthetic */ Object a(Object obj, Object obj2) {
        return Boolean.valueOf(compare(obj, obj2));
    }
}
