/*
 * Derives display labels and a channel type from a room's state flags.
 */
package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;

public final class RoomExtensionsKt {

    @NotNull
    public static final String roomType(@NotNull Room room) {
        // Direct chats are checked first, so a room flagged both direct and channel is labelled a
        // chat.
        if (room.getState().is_direct) {
            return "聊天";
        } else if (room.getState().isChannel) {
            return "频道";
        } else {
            return "群";
        }
    }

    @NotNull
    public static final String adminName(@NotNull Room room) {
        if (room.getState().isChannel) {
            return "管理员";
        } else {
            return "群主";
        }
    }

    @NotNull
    public static final RoomChannelType channelType(@NotNull Room room) {
        // Non-channels are NONE, and channels check federation before the join rule, so a
        // federated public channel is SHARE and any non-public rule gives PRIVATE.
        if (!room.getState().isChannel) {
            return RoomChannelType.NONE;
        } else if (room.getState().federate) {
            return RoomChannelType.SHARE;
        } else if ("public".equals(room.getState().join_rule)) {
            return RoomChannelType.PUBLIC;
        } else {
            return RoomChannelType.PRIVATE;
        }
    }
}
