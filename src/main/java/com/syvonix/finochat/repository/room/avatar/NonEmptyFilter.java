/*
 * A predicate that keeps only strings longer than zero, so member ids that UserIdMapper turned
 * into empty strings never reach the avatar URL lookup; null input throws.
 */
package com.syvonix.finochat.repository.room.avatar;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

final class NonEmptyFilter<T> implements Predicate<String> {
    public static final NonEmptyFilter INSTANCE = new NonEmptyFilter();

    NonEmptyFilter() {
    }

    @Override
    public boolean test(String str) {
        return isNotEmpty((String) str);
    }

    public final boolean isNotEmpty(@NotNull String it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return ((CharSequence) it).length() > 0;
    }
}
