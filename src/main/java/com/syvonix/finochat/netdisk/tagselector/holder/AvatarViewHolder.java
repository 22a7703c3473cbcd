/*
 * Holds the avatar image of one member row and fills it from a user id through the shared user
 * avatar loader; the image is set only when loadAvatar is called.
 */
package com.syvonix.finochat.netdisk.tagselector.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.repository.image.ImageLoaders;

import org.jetbrains.annotations.NotNull;

public final class AvatarViewHolder extends RecyclerView.ViewHolder {
    @NotNull
    private ImageView avatar;

    public AvatarViewHolder(@NotNull View itemView) {
        super(itemView);
        // The cast assumes the row layout has an ImageView with this id.
        View findViewById = itemView.findViewById(R.id.room_member_avatar);
        this.avatar = (ImageView) (findViewById);
    }

    public final void loadAvatar(@NotNull String userId) {
        ImageLoaders.userAvatarLoader().loadDefault(itemView.getContext(), userId, avatar);
    }
}
