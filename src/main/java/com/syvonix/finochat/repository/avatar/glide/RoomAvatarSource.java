/*
 * Resolves a room's avatar URL when subscribed, backing RoomAvatarLoader.roomAvatarUrl. Direct
 * rooms take the other member's user avatar URL. Other rooms use the room's own avatar through the
 * media cache, or a path from a RoomAvatarHelper built from the top four active members. The
 * emitter is only ever given onSuccess here.
 */
package com.syvonix.finochat.repository.avatar.glide;

import android.content.Context;

import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.room.avatar.RoomAvatarHelper;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ServiceLocator;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.rest.model.RoomMember;

final class RoomAvatarSource implements SingleOnSubscribe<String> {

    private final Room room;
    private final MXSession session;

    private final Context context;

    RoomAvatarSource(Room room, MXSession session, Context context) {
        this.room = room;
        this.session = session;
        this.context = context;
    }

    @Override
    public final void subscribe(@NotNull SingleEmitter<String> it) {
        String url;
        if (RoomSummaryUtils.isDirectRoom(this.room, null)) {
            String friendId = RoomSummaryUtils.getOtherMemberId(this.room, this.session.getMyUserId());
            url = ImageLoaders.userAvatarLoader().avatarUrl(friendId);
        } else {
            List<RoomMember> members = RoomSummaryUtils.getTopActiveMembers(this.room, 4);

            // Only null and zero length count as missing; an avatar URL made of spaces still goes
            // to the media cache.
            if (this.room.getAvatarUrl() == null || this.room.getAvatarUrl().length() <= 0) {
                RoomAvatarHelper helper = new RoomAvatarHelper(this.context, this.room, members);
                url = helper.getAvatarPath();
            } else {
                MXMediasCache mediaCache = ServiceLocator.getInstance().getSessionManager().getMediaCache();
                url = mediaCache.downloadableUrl(this.room.getAvatarUrl(), -1, -1);
            }
        }
        // If url is null, RxJava 2 turns this onSuccess into a NullPointerException delivered to
        // onError.
        it.onSuccess(url);
    }
}
