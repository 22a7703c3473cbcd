/*
 * An Rx mapping step from a room member to its user id. A null id becomes an empty string because
 * RxJava 2 forbids null items, and NonEmptyFilter then removes those entries.
 */
package com.syvonix.finochat.repository.room.avatar;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.RoomMember;

final class UserIdMapper<T, R> implements Function<T, R> {
    public static final UserIdMapper INSTANCE = new UserIdMapper();

    UserIdMapper() {
    }

    @NotNull
    public final String toUserId(@NotNull RoomMember it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        String userId = it.getUserId();
        return userId != null ? userId : "";
    }

    @Override
    public Object apply(Object obj) {
        return toUserId((RoomMember) obj);
    }
}
