/*
 * Callable that builds a RoomAvatarHelper for a room from its top active members. RoomAvatarLoader
 * wraps it in Observable.fromCallable, so the member lookup runs only when that observable is
 * subscribed, on the scheduler it sets.
 */
package com.syvonix.finochat.repository.avatar.glide;

import android.content.Context;

import com.syvonix.finochat.repository.room.avatar.RoomAvatarHelper;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.RoomMember;

final class RoomAvatarCallable implements Callable<RoomAvatarHelper> {

    final Room room;
    final Context context;

    RoomAvatarCallable(Room room, Context context) {
        this.room = room;
        this.context = context;
    }

    @NotNull
    public final RoomAvatarHelper buildAdapter() {
        // At most four members are requested, and the helper receives whatever list comes back.
        List<RoomMember> members = RoomSummaryUtils.getTopActiveMembers(this.room, 4);
        return new RoomAvatarHelper(this.context, this.room, members);
    }

    @Override
    public RoomAvatarHelper call() {
        return buildAdapter();
    }
}
