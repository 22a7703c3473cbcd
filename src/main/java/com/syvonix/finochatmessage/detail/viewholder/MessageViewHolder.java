/*
 * Binds one message event into a row. The event content is parsed into a Message, and when its
 * proxy_for is present it supplies the avatar and name instead of the sender. The date is
 * formatted on a computation thread and set on the main thread, while the body is set at once. The
 * room is looked up in the current session's store during bind, and a row click opens RoomActivity
 * at that room and the event's id.
 */
package com.syvonix.finochatmessage.detail.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvonix.finochat.repository.cache.RemarkManager;
import com.syvonix.finochat.repository.image.GlideOptions;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.AvatarLoader;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.DateUtils;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

@SuppressLint("CheckResult")
public final class MessageViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final ImageView avatarView;
    private final TextView bodyView;
    private final TextView dateView;

    public MessageViewHolder(@NotNull View view) {
        super(view);
        this.nameView = view.findViewById(R.id.name);
        this.avatarView = view.findViewById(R.id.avatar);
        this.bodyView = view.findViewById(R.id.body);
        this.dateView = view.findViewById(R.id.date);
    }

    /**
     * With proxy_for, Glide loads the avatar straight from its avatar_url using the shared avatar
     * options, with a null url replaced by an empty string. Otherwise the user avatar loader fills
     * the view from the sender id.
     */
    private void loadAvatar(Message message, String userId) {
        if (message.proxy_for == null) {
            AvatarLoader avatarLoader = ImageLoaders.userAvatarLoader();
            avatarLoader.loadDefault(avatarView.getContext(), userId, avatarView);
        } else {
            Glide.with(this.avatarView.getContext()).load(message.proxy_for.avatar_url != null ? message.proxy_for.avatar_url : "")
                    .apply(GlideOptions.avatarOptions)
                    .into(this.avatarView);
        }
    }

    @SuppressLint("CheckResult")
    private void bindName(Message message, Event event) {
        if (message.proxy_for != null) {
            if (this.nameView != null) {
                this.nameView.setText(message.proxy_for.display_name);
            }
        } else {
            String sender = event.sender;
            this.nameView.setText(RemarkManager.instance.getDisplayName(sender));
        }
    }

    private void bindDate(Event event) {
        // Format the timestamp off the main thread, then show it on the main thread
        Observable.fromCallable((Callable<String>) () -> DateUtils.formatTimestamp(dateView.getContext(), event.originServerTs))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(date -> {
                    TextView dateTextView = this.dateView;
                    dateTextView.setText(date);
                });
    }

    public final void bind(@NotNull Event event) {
        // Parsed once per bind; both the avatar and the name helpers branch on this message's
        // proxy_for.
        Message message = JsonUtils.toMessage(event.getContent());
        String sender = event.sender;
        loadAvatar(message, sender);
        ServiceLocator sl = ServiceLocator.getInstance();
        ISessionManager sm = sl.getSessionManager();
        MXDataHandler dataHandler = sm.getCurrentSession().getDataHandler();
        // Looked up at bind time rather than on click, so the click handler reuses the roomId
        // captured from this room's state.
        Room room = dataHandler.getStore().getRoom(event.roomId);
        RoomState roomState = room.getState();
        this.bindName(message, event);
        this.bindDate(event);
        TextView bodyTextView = this.bodyView;
        bodyTextView.setText(message.body);
        // Starts the room at this event's id, passing false as the last start argument.
        itemView.setOnClickListener(view -> {
            RoomActivity.Companion companion = RoomActivity.Companion;
            Context context = itemView.getContext();
            String roomId = roomState.roomId;
            companion.start(context, roomId, event.eventId, false);
        });
    }
}
