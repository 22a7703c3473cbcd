/*
 * Binds a room or channel search hit: a highlighted name, the room avatar, a marker for direct
 * rooms, and a label for secret, archived or non-public channels. The constructor takes the store
 * of the session that is current at creation time, and bind reads rooms from that store to choose
 * the label. The session is fetched again on each bind and each tap for the direct-room check. A
 * tap opens the room screen for direct rooms and the channel introduction screen for all others,
 * both through ARouter routes.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.ChannelResult;
import com.syvonix.finochat.finosearch.model.SearchItem;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.matrix.RoomChannelType;
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt;
import com.syvonix.finochat.repository.matrix.RoomUtilsKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.SecurityWallHelper;
import com.syvonix.finochat.util.ViewExtensionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomResultViewHolder extends SearchResultViewHolder {
    
    private final ImageView avatarView;
    private final TextView titleView;
    private final TextView joinedView;
    private final TextView roomTypeView;
    @Nullable
    private final IMXStore store;
    
    public RoomResultViewHolder(final @NotNull View itemView) {
        super(itemView);
        this.avatarView = itemView.findViewById(R.id.iv_avatar);
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.joinedView = itemView.findViewById(R.id.joined);
        this.roomTypeView = itemView.findViewById(R.id.room_type);
        
        MXDataHandler dataHandler;
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        // The assignment inside the condition runs only after session is known to be non-null, so
        // getDataHandler is never called on null.
        if (session != null && (dataHandler = session.getDataHandler()) != null) {
            store = dataHandler.getStore();
        } else {
            store = null;
        }
        
    }
    
    @SuppressWarnings("ConstantConditions")
    @Override
    public void bind(@NotNull SearchItem searchResult, int position) {
        // Only ChannelResult items may be bound here.
        final ChannelResult channel = (ChannelResult) searchResult;
        String avatarUrl = channel.getAvatarUrl();
        // A null avatar URL or name becomes an empty string before the loader and highlightText
        // use it.
        if (avatarUrl == null) {
            avatarUrl = "";
        }
        String name = channel.getName();
        if (name == null) {
            name = "";
        }
        highlightText(name, channel.getSearchText(), titleView);
        
        RoomImageLoader roomAvatarLoader = ImageLoaders.getRoomAvatarLoader();
        Context context = itemView.getContext();
        String topic = channel.getTopic();
        if (topic == null) {
            topic = "";
        }
        RoomImageLoader.ImageLoaderUtil.loadUrl(roomAvatarLoader, context, avatarUrl, avatarView, false, 8, null);


        
        TextView joined = this.joinedView;
        MXSession mxSession = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        // Binding needs a current session; without one this throws NullPointerException and the
        // row is left unbound.
        if(mxSession == null){
            throw new NullPointerException();
        }
        // The marker view is shown only when the room id is a direct room in the current session.
        ViewExtensionsKt.setVisible(joined, RoomUtilsKt.isDirectRoomById(mxSession, channel.getRoomId()));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The session is fetched again at tap time instead of reusing the one from bind,
                // so the check uses whichever session is current when the row is tapped.
                MXSession mxSession = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
                if(mxSession == null){
                    throw new NullPointerException();
                }
                if(RoomUtilsKt.isDirectRoomById(mxSession, channel.getRoomId())){
                    // Direct rooms open the room screen with FLAG_ACTIVITY_CLEAR_TOP on the row's
                    // context; other rooms open the channel introduction screen.
                    ARouter.getInstance().build("/finoroom/roomActivity")
                            .withString("roomId", channel.getRoomId())
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(itemView.getContext());
                }else {
                    ARouter.getInstance().build("/finoroom/channelIntroductionActivity")
                            .withString("roomId", channel.getRoomId())
                            .navigation();
                }

                
            }
        });
        
        // The room is looked up in the captured store; a room missing from it gives null, which
        // hides the label.
        @Nullable final Room room = store != null ? store.getRoom(channel.getRoomId()) : null;
        // Because && binds tighter than ||, this reads as secret, or a channel whose type is not
        // PUBLIC, or archived. For example, an archived public channel still shows the label.
        boolean showRoomType = room != null &&
                (room.getState().is_secret || room.getState().isChannel && RoomExtensionsKt.channelType(room) != RoomChannelType.PUBLIC || room.getState().archive);
        ViewExtensionsKt.setVisible(roomTypeView, showRoomType);
        // Text is set only while the label is visible; a hidden label keeps its old text out of
        // sight.
        if (ViewExtensionsKt.isViewVisible(roomTypeView) && room != null) {
            // Label precedence is archived first, then secret (with the name passed through
            // SecurityWallHelper), then PRIVATE, then SHARE. So a room that is both secret and
            // archived shows 归档.
            roomTypeView.setText(room.getState().archive ? "归档" :
                    room.getState().is_secret ? SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密") : RoomExtensionsKt.channelType(room) == RoomChannelType.PRIVATE ?
                    "私密" : RoomExtensionsKt.channelType(room) == RoomChannelType.SHARE ? "共享" : null);
        }

    }
    
}
