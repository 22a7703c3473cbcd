/*
 * Shows one forward-target room as an avatar and display name, and reports a tap on the row to a
 * RoomRemoveListener with the bound summary. The constructor looks up both views once. bind
 * resolves the Room from the given store and the current session, fills the views, then sets the
 * click handler.
 */
package com.syvonix.finochat.finocontacts.contact.forward.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.services.ServiceLocator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class ForwardRoomViewHolder extends RecyclerView.ViewHolder {

    /**
     * May be null. A tap on the row then does nothing.
     */
    @Nullable
    private final RoomRemoveListener listener;

    private ImageView avatarView;
    private TextView nameView;

    public ForwardRoomViewHolder(@NotNull View itemView,
                                 @Nullable RoomRemoveListener listener) {
        super(itemView);
        this.listener = listener;
        avatarView = (ImageView) itemView.findViewById(R.id.contacts_avatar);
        nameView = (TextView) itemView.findViewById(R.id.contacts_name);
    }

    public final void bind(@NotNull RoomSummary summary,
                           @NotNull IMXStore store) {
        // When the store has no room for this id, bind returns before touching the views. A reused
        // holder then keeps what it showed before, including its old click handler.
        Room room = store.getRoom(summary.getRoomId());
        if (room == null) {
            return;
        }

        ImageLoaders.getRoomAvatarLoader().loadRoom(itemView.getContext(),
                ServiceLocator.getInstance().getSessionManager().getCurrentSession(), room, avatarView);
        nameView.setText(RoomHelper.getRoomDisplayName(
                itemView.getContext(), ServiceLocator.getInstance().getSessionManager().getCurrentSession(), room));

        // The handler captures this summary, so each rebind replaces it with one for the new room.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onRoomRemoved(summary);
                }
            }
        });
    }

}
