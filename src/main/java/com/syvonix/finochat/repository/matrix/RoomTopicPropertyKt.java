/*
 * Builds a fresh RoomTopic from the room state's topic on each call; setter changes stay on that
 * object and never reach the room.
 */
package com.syvonix.finochat.repository.matrix;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;

public final class RoomTopicPropertyKt {
    @NotNull
    public static final RoomTopic roomTopicProperty(@NotNull Room room) {
        Intrinsics.checkParameterIsNotNull(room, "$this$roomTopicProperty");
        return new RoomTopic(room.getState().topic);
    }
}
