/*
 * Row holder for a friend-adding entry. bind shows the entry's name, loads the default avatar for
 * its id, and makes a tap open the friend profile activity. The click listener captures the id and
 * name read at bind time, so rebinding a recycled row replaces both the display and the tap
 * target.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.model.contact.FriendAdding;
import com.syvonix.finochat.repository.image.ImageLoaders;

import org.jetbrains.annotations.NotNull;

public final class FriendAddingViewHolder extends RecyclerView.ViewHolder {
    private ImageView avatarView;
    private TextView nicknameView;

    public FriendAddingViewHolder(@NotNull View itemView) {
        super(itemView);
        View nickname = itemView.findViewById(R.id.nickname);
        nicknameView = (TextView) nickname;
        View avatar = itemView.findViewById(R.id.iv_avatar);
        avatarView = (ImageView) avatar;
    }

    /**
     * bind can run many times on one holder, and each call overwrites the text, the avatar request
     * and the click listener.
     */
    public final void bind(@NotNull final FriendAdding friend) {
        final String fcid = friend.getFcid();
        final String name = friend.getName();
        nicknameView.setText(name);
        ImageLoaders.userAvatarLoader().loadDefault(itemView.getContext(), fcid, avatarView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Context context = itemView.getContext();
                // The profile screen receives the bound id under the extra key userId and the
                // display name under name.
                Intent intent = new Intent(context, FriendInfoActivityNew.class)
                        .putExtra("userId", fcid)
                        .putExtra("name", name);

                itemView.getContext().startActivity(intent);
            }
        });
    }
}
