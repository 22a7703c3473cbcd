/*
 * Success side of RoomAvatarLoader's member-avatar subscription: it takes the finished
 * RoomAvatarHelper and loads it into the held ImageView, passing the cached flag through
 * unchanged.
 */
package com.syvonix.finochat.repository.avatar.glide;

import android.widget.ImageView;

import com.syvonix.finochat.repository.room.avatar.RoomAvatarHelper;

import io.reactivex.functions.Consumer;

final class RoomAvatarConsumer implements Consumer<RoomAvatarHelper> {
    final ImageView view;
    final boolean cached;

    RoomAvatarConsumer(ImageView view, boolean cached) {
        this.view = view;
        this.cached = cached;
    }

    public final void bindAvatar(RoomAvatarHelper helper) {
        helper.loadInto(this.view, this.cached);
    }

    @Override
    public void accept(RoomAvatarHelper helper) {
        bindAvatar(helper);
    }
}
