/*
 * RxJava predicate, shared through INSTANCE, that keeps only friends unequal to the
 * Friend.NULL_FRIEND placeholder, so later stream steps see no placeholder.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import com.syvonix.finochat.model.db.Friend;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

final class NonNullFriendFilter<T> implements Predicate {
    public static final NonNullFriendFilter INSTANCE = new NonNullFriendFilter();

    public final boolean isNotNullFriend(@NotNull Friend it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        // areEqual compares with equals, and the parameter check has already thrown for a null
        // friend.
        return !Intrinsics.areEqual(it, Friend.NULL_FRIEND);
    }

    @Override
    public boolean test(Object t) {
        return this.isNotNullFriend((Friend) t);
    }
}
