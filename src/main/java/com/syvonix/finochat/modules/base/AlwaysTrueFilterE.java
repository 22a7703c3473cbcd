/*
 * The same always-true one-argument function, kept as a singleton; addItemType$default substitutes
 * it when mask bit 32 leaves the type filter unset, so that type matches every item.
 */
package com.syvonix.finochat.modules.base;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AlwaysTrueFilterE extends Lambda implements Function1 {
    public static final AlwaysTrueFilterE INSTANCE;

    public final boolean accept(Object it) {
        return true;
    }

    AlwaysTrueFilterE() {
        super(1);
    }

    static {
        AlwaysTrueFilterE instance = new AlwaysTrueFilterE();
        INSTANCE = instance;
    }

    @Override
    public Object invoke(Object it) {
        return Boolean.valueOf(this.accept(it));
    }
}
