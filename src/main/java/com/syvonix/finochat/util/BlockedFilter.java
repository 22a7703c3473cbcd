/*
 * Rx predicate that lets a sensitive-word response through only when its blocked flag is true, so
 * the load chain in SensitiveWordUtils otherwise ends without a result.
 */
package com.syvonix.finochat.util;

import com.syvonix.finochat.model.sensitive.SensitiveWords;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Predicate;

final class BlockedFilter<T> implements Predicate {

    public static final BlockedFilter INSTANCE = new BlockedFilter();

    BlockedFilter() {
    }

    public final boolean isBlocked(@NotNull SensitiveWords it) {
        return it.getBlocked();
    }

    @Override
    public boolean test(Object o) {
        return isBlocked((SensitiveWords) o);
    }

}
