package com.syvonix.finochat.repository.room.avatar;

import d.g.b.Intrinsics;

import io.b.d.g;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.RoomMember;

/**
 * Maps a room member to its user id, with a null id becoming "", which the next filter drops.
 */
final class UserIdMapper<T, R> implements g<T, R> {
    public static final UserIdMapper INSTANCE = new UserIdMapper();

    UserIdMapper() {
    }

    @NotNull
    public final String toUserId(@NotNull RoomMember it) {
        Intrinsics.b(it, "it");
        String userId = it.getUserId();
        return userId != null ? userId : "";
    }

    @Override
    public Object apply(Object obj) {
        return toUserId((RoomMember) obj);
    }
}
