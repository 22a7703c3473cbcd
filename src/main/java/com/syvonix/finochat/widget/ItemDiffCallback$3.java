package com.syvonix.finochat.widget;

import org.jetbrains.annotations.Nullable;

/**
 * Default payload provider: it always returns null, so every change is a full rebind.
 */
final class ItemDiffCallback$3 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public static final ItemDiffCallback$3 INSTANCE = new ItemDiffCallback$3();

    ItemDiffCallback$3() {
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
