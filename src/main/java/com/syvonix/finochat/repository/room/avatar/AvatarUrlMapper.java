/*
 * An Rx mapping step that turns a user id into the avatar URL given by the user-avatar loader.
 * RoomAvatarHelper applies the one shared INSTANCE after dropping empty ids, and a null id throws.
 */
package com.syvonix.finochat.repository.room.avatar;

import com.syvonix.finochat.repository.image.ImageLoaders;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class AvatarUrlMapper<T, R> implements Function<T, R> {
    public static final AvatarUrlMapper INSTANCE = new AvatarUrlMapper();

    AvatarUrlMapper() {
    }

    @Override
    public Object apply(Object obj) {
        return toAvatarUrl((String) obj);
    }

    public final String toAvatarUrl(@NotNull String it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return ImageLoaders.userAvatarLoader().avatarUrl(it);
    }
}
