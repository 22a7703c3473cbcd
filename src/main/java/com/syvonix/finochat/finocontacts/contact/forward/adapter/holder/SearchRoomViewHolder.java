/*
 * Shows a room summary as an avatar and display name, with no click handling. It extends
 * RecyclerView.ViewHolder directly rather than SearchResultViewHolder, so it binds from a summary
 * and a store instead of a search result.
 */
package com.syvonix.finochat.finocontacts.contact.forward.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class SearchRoomViewHolder extends RecyclerView.ViewHolder {

    private final ImageView avatarView;
    private final TextView nameView;

    public SearchRoomViewHolder(@NotNull View view) {
        super(view);
        this.avatarView = (ImageView) view.findViewById(R.id.avatar);
        this.nameView = (TextView) view.findViewById(R.id.name);
    }

    public final void bind(@NotNull RoomSummary summary,
                           @NotNull IMXStore store) {
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        Intrinsics.checkParameterIsNotNull(store, "store");
        // When the room is missing from the store, bind returns early and the views keep any
        // earlier binding's avatar and name.
        Room room = store.getRoom(summary.getRoomId());
        if (room == null) {
            return;
        }

        // The room is passed to the avatar loader, with null for the summary argument.
        ImageLoaders.getRoomAvatarLoader().loadRoomWithSummary(itemView.getContext(),
                ServiceLocator.getInstance().getSessionManager().getCurrentSession(), room, null, this.avatarView,true);
        nameView.setText(RoomHelper.getRoomDisplayName(
                itemView.getContext(), ServiceLocator.getInstance().getSessionManager().getCurrentSession(), room));
    }

}
