package com.syvonix.finochat.widget;

/**
 * Default id selector: the item is its own id; a null item is rejected.
 */
final class ItemDiffCallback$1 extends d.g.b.m implements d.g.a.b_2 {
    public static final ItemDiffCallback$1 INSTANCE = new ItemDiffCallback$1();

    ItemDiffCallback$1() {
        super(1);
    }

    @Override
    public final /* bridge */ /* synthetic */ Object invoke(Object obj) {
        if (obj != null) {
            return obj;
        }
        d.g.b.l.a();
        return obj;
    }
}
