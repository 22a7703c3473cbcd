/*
 * Binds a recent-chat search hit: the room avatar and display name come from the session store,
 * the title is highlighted by the matched message, and the summary line comes from
 * RoomSummaryUtils. The constructor requires a current session and keeps it for every later bind.
 * Taps go through an RxView stream that throttles them and skips rooms that are leaving. It then
 * marks the summary read, flushes it to the store and opens the room.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.ChatResult;
import com.syvonix.finochat.finosearch.model.SearchItem;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ServiceLocator;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import kotlin.text.StringsKt;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomSummaryViewHolder extends SearchResultViewHolder {
    
    private final ImageView avatarView;
    
    private final TextView titleView;
    
    private final TextView descriptionView;
    
    /**
     * Fixed at construction, so this row keeps using this session even if the current session
     * changes later.
     */
    private final MXSession session;
    
    public RoomSummaryViewHolder(final @NotNull View itemView) {
        super(itemView);
        this.avatarView = itemView.findViewById(R.id.iv_avatar);
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.descriptionView = itemView.findViewById(R.id.tv_description);
        MXSession currentSession = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        // Creating this holder without a current session throws NullPointerException.
        if(currentSession == null){
            throw new NullPointerException();
        }


        session = currentSession;



    }
    
    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    @Override
    public void bind(@NotNull SearchItem searchResult, int position) {
        final ChatResult chat = (ChatResult) searchResult;
        final RoomSummary summary = chat.getSummary();
        IMXStore store = session.getDataHandler().getStore();
        // When the store is missing, or the room is not in it, bind returns before touching any
        // view or click handling.
        if(store == null){
            return;
        }

        final Room room = store.getRoom(summary.getRoomId());
        if (room == null) {
            return;
        }
        RoomImageLoader roomAvatarLoader = ImageLoaders.getRoomAvatarLoader();
        Context context = itemView.getContext();
        RoomImageLoader.ImageLoaderUtil.loadRoomWithSummary(roomAvatarLoader, context, session, room, summary, avatarView, false, 32, null);
        String roomName = RoomHelper.getRoomDisplayName(itemView.getContext(), session, room);
        CharSequence message = chat.getMessage();
        // A null or blank message leaves the title plain; otherwise the message is used as the
        // highlight keyword.
        if (message == null || StringsKt.isBlank(message)) {
            titleView.setText(roomName);
        } else {
            String keyword = chat.getMessage();
            highlightText(roomName, keyword, titleView);
        }
        
        RoomSummaryUtils.bindRoomSummary(itemView.getContext(), session, room, summary, false, descriptionView, null, null);
        
        // throttleFirst passes the first tap and drops the rest for 2 seconds, so taps at 0 s, 0.5
        // s and 2.1 s let through the first and the third. The predicate then drops taps while the
        // room is leaving.
        RxView.clicks(itemView).throttleFirst(2, TimeUnit.SECONDS).filter(new NotLeavingPredicate<>(room))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public final void accept(Object it) {
                        // Marking the room read and flushing the summary happen before navigation,
                        // so the store already holds the read state when the room screen opens.
                        RoomSummaryUtils.markRoomAsRead(itemView.getContext(), summary);
                        store.flushSummary(summary);
                        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", summary.getRoomId()).withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(itemView.getContext());
                    }
                });
    }
    

}
