/*
 * Holds one avatar row and fills its image either from a user ID or from a room, both through
 * loaders obtained from ImageLoaders. The avatar view is looked up once in the constructor, so the
 * item layout must contain room_member_avatar. bindRoom also needs the current session from the
 * service locator.
 */
package com.syvonix.finochat.modules.room.detail.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.AvatarLoader;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

public final class MemberViewHolder extends RecyclerView.ViewHolder {
    @NotNull
    private ImageView avatarView;

    public MemberViewHolder(@NotNull View itemView) {
        super(itemView);
        View view = itemView.findViewById(R.id.room_member_avatar);
        // Cached so that each bind reuses it instead of searching the view tree again.
        avatarView = (ImageView) view;
    }

    public final void bindAvatar(@NotNull String userId) {
        AvatarLoader avatarLoader = ImageLoaders.userAvatarLoader();
        View itemView = this.itemView;
        avatarLoader.loadDefault(itemView.getContext(), userId, this.avatarView);
    }

    public final void bindRoom(@NotNull Room room) {
        RoomImageLoader roomLoader = ImageLoaders.getRoomAvatarLoader();
        View itemView = this.itemView;
        Context context = itemView.getContext();
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        ISessionManager manager = serviceFactory.getSessionManager();
        MXSession session = manager.getCurrentSession();
        // Without a current session there is nothing to load the room image against, so this fails
        // at once with NullPointerException and the loader is never called.
        if (session == null) {
            throw new NullPointerException();
        }
        roomLoader.loadRoom(context, session, room, this.avatarView);
    }
}
