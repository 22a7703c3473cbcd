/*
 * A one-argument function object that answers true for any input, shared as the single INSTANCE;
 * MultiTypeAdapter2.addType$default uses it as the type filter when none is given.
 */
package com.syvonix.finochat.modules.base;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AlwaysTrueFilter extends Lambda implements Function1 {
    public static final AlwaysTrueFilter INSTANCE;

    public final boolean accept(Object it) {
        return true;
    }

    AlwaysTrueFilter() {
        super(1);
    }

    static {
        AlwaysTrueFilter instance = new AlwaysTrueFilter();
        INSTANCE = instance;
    }

    @Override
    public Object invoke(Object it) {
        return Boolean.valueOf(this.accept(it));
    }
}
