package com.syvonix.finochat.widget;

import org.jetbrains.annotations.Nullable;

/**
 * Default payload provider: it always returns null, so changed items get no partial-update
 * payload.
 */
final class ListDiffCallback$2 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public static final ListDiffCallback$2 INSTANCE = new ListDiffCallback$2();

    ListDiffCallback$2() {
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
