/*
 * Draws one room row, with avatar and display name, and opens that room's chat screen when tapped.
 * bindRoom finds the room in the store by the summary's id. If the room is missing, the row is
 * left unchanged. The current session is read from ServiceLocator each time it is needed.
 */
package com.syvonix.finochat.finocontacts.contact.recent.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomViewHolder extends RecyclerView.ViewHolder {

    /**
     * Found once from the row layout and reused on every rebind.
     */
    private ImageView avatar;
    private TextView name;

    public RoomViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");

        this.avatar = (ImageView)itemView.findViewById(R.id.contacts_avatar);
        this.name = (TextView)itemView.findViewById(R.id.contacts_name);
    }

    public final void bindRoom(@NotNull final RoomSummary summary, @NotNull IMXStore store) {
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        Intrinsics.checkParameterIsNotNull(store, "store");

        Room room = store.getRoom(summary.getRoomId());
        // If the store has no such room, the method returns without changes, so a recycled row
        // still shows and opens its previous room.
        if (room != null) {
            RoomImageLoader roomLoader = ImageLoaders.getRoomAvatarLoader();
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            Context context = itemView.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            // Throws a NullPointerException during bind when there is no current session.
            if (session == null) {
                Intrinsics.throwNpe();
            }
            ImageView imageView = (ImageView)this.avatar;
            Intrinsics.checkExpressionValueIsNotNull(imageView, "avatar");
            roomLoader.loadRoom(context, session, room, imageView);

            TextView textView = (TextView)this.name;
            Intrinsics.checkExpressionValueIsNotNull(textView, "name");
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            Context context1 = itemView.getContext();
            ServiceLocator serviceFactory1 = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory1, "ServiceLocator.getInstance()");
            ISessionManager sessionManager1 = serviceFactory1.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager1, "ServiceLocator.getInstance().sessionManager");
            MXSession mxSession = sessionManager1.getCurrentSession();
            if (mxSession == null) {
                Intrinsics.throwNpe();
            }
            // The title comes from the room and the session, not from the summary.
            textView.setText(RoomHelper.getRoomDisplayName(context1, mxSession, room));
            // A new listener replaces the old one on each bind. It captures the final summary, so
            // a click opens the room bound last.
            this.itemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Navigates by route path with the room id and a null call id.
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of
                    // the target in the task instead of stacking another copy on top.
                    ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", summary.getRoomId()).withString("callId", (String)null).withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(RoomViewHolder.this.itemView.getContext());
                }
            }));
        }
    }
}
