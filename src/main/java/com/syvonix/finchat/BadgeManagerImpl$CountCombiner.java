package com.syvonix.finchat;

import io.reactivex.functions.BiFunction;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs the unread message count with the invitation count so both arrive together in one
 * emission.
 */
final class BadgeManagerImpl$CountCombiner<T1, T2, R> implements BiFunction {
    public static final BadgeManagerImpl$CountCombiner instance = new BadgeManagerImpl$CountCombiner<>();

    @NotNull
    public final Pair<Integer, Integer> combine(@NotNull Integer messages, @NotNull Integer invitations) {
        // Either value being null throws here rather than producing a pair.
        Intrinsics.checkParameterIsNotNull(messages, "messages");
        Intrinsics.checkParameterIsNotNull(invitations, "invitations");
        return new Pair<>(messages, invitations);
    }

    @Override
    public Object apply(Object first, Object second) {
        return combine((Integer) first, (Integer) second);
    }
}
