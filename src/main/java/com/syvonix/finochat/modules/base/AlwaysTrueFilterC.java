/*
 * The same always-true one-argument function, kept as a singleton; addLayoutType$default
 * substitutes it when mask bit 32 leaves the type filter unset, so that type matches every item.
 */
package com.syvonix.finochat.modules.base;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AlwaysTrueFilterC extends Lambda implements Function1 {
    public static final AlwaysTrueFilterC INSTANCE;

    public final boolean accept(Object it) {
        return true;
    }

    AlwaysTrueFilterC() {
        super(1);
    }

    static {
        AlwaysTrueFilterC instance = new AlwaysTrueFilterC();
        INSTANCE = instance;
    }

    @Override
    public Object invoke(Object it) {
        return Boolean.valueOf(this.accept(it));
    }
}
