/*
 * Binds one message search hit to a list row, showing an avatar, a sender name, a formatted time
 * and the highlighted body. When the message carries proxy_for, the avatar and the name come from
 * that proxy. Otherwise they come from the sender id, through the default avatar loader and
 * RemarkManager. Tapping the row routes to the room screen with the room id and event id.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.SearchEventResult;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.image.GlideOptions;
import com.syvonix.finochat.repository.cache.RemarkManager;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.ProxyFor;
import org.gallarel.androidsdk.rest.model.message.Message;

@SuppressLint("CheckResult")
public final class MessageViewHolder extends RecyclerView.ViewHolder {
    @NotNull
    private final View rootView;

    private final TextView mName;

    private final ImageView mAvatar;

    private final TextView mContent;

    private final TextView mDate;

    /**
     * Looks up the four child views once, so each later bind only sets their content; the layout
     * must define name, avatar, body and date.
     */
    public MessageViewHolder(@NotNull View view) {
        super(view);
        rootView = view;
        mName = (TextView) rootView.findViewById(R.id.name);
        mAvatar = (ImageView) rootView.findViewById(R.id.avatar);
        mContent = (TextView) rootView.findViewById(R.id.body);
        mDate = (TextView) rootView.findViewById(R.id.date);
    }

    /**
     * A proxied message loads the proxy's avatar_url through Glide, with a null url passed as an
     * empty string; a plain message uses the default user avatar for userId.
     */
    private void loadAvatar(Message message, String userId) {
        if (message.proxy_for == null) {
            ImageLoaders.userAvatarLoader().loadDefault(mAvatar.getContext(), userId, mAvatar);
        } else {
            Glide.with(mAvatar.getContext()).load(message.proxy_for.avatar_url == null ? "" : message.proxy_for.avatar_url)
                    .apply(GlideOptions.avatarOptions).into(mAvatar);
        }
    }

    public final void bind(@NotNull final SearchEventResult event) {
        Message message = event.getMessage();
        loadAvatar(message, event.getSender());
        ProxyFor proxyFor = event.getMessage().proxy_for;
        String displayName;
        // The assignment inside the condition means a proxy whose display_name is null still falls
        // back to the sender's name. For example, proxy_for present with display_name null gives
        // RemarkManager's name for the sender.
        if (proxyFor == null || (displayName = proxyFor.display_name) == null) {
            displayName = RemarkManager.instance.getDisplayName(event.getSender());
        }
        mName.setText(displayName);
        mDate.setText(event.getFormattedTime());
        mContent.setText(event.getHighlightedBody());
        // The listener is replaced on every bind, so a recycled row opens the event it currently
        // shows, captured through the final event.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", event.getRoomId())
                        .withString("eventId", event.getEventId()).navigation(itemView.getContext());
            }
        });
    }
}
