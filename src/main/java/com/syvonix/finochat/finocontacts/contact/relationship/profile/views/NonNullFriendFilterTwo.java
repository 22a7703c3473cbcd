/*
 * RxJava predicate, shared through INSTANCE, that drops the Friend.NULL_FRIEND placeholder from a
 * stream of friends and passes every other friend.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import com.syvonix.finochat.model.db.Friend;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

final class NonNullFriendFilterTwo<T> implements Predicate {
    public static final NonNullFriendFilterTwo INSTANCE = new NonNullFriendFilterTwo();

    public final boolean isNotNullFriend(@NotNull Friend i) {
        Intrinsics.checkParameterIsNotNull(i, "i");
        // The comparison uses equals rather than identity; a null argument never gets here because
        // the check above throws.
        return !Intrinsics.areEqual(i, Friend.NULL_FRIEND);
    }

    @Override
    public boolean test(Object t) {
        return this.isNotNullFriend((Friend) t);
    }
}
