/*
 * Binds one forwarding-list row to a room. bind resolves the room summary's id to a Room through
 * the given store, loads the room avatar into the avatar view, then writes the room's display name
 * into the name view. Each of those two steps looks up the current session from ServiceLocator
 * separately. The views are found once in the constructor and reused on every rebind.
 */
package com.syvonix.finochat.netdisk.forward;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.netdisk.R;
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

public final class RoomInfoViewHolder extends RecyclerView.ViewHolder {
    private final ImageView avatarView;
    private final TextView nameView;

    public RoomInfoViewHolder(@NotNull View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        // findViewById runs only here, so a layout lacking avatar or name fails later, when bind
        // checks the field for null.
        this.avatarView = (ImageView)view.findViewById(R.id.avatar);
        this.nameView = (TextView)view.findViewById(R.id.name);
    }

    public final void bind(@NotNull RoomSummary summary, @NotNull IMXStore store) {
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        Intrinsics.checkParameterIsNotNull(store, "store");
        // A summary whose room id is not in the store binds nothing, so a recycled row keeps
        // whatever avatar and name it showed before.
        Room room = store.getRoom(summary.getRoomId());
        if(room != null) {
            RoomImageLoader avatarLoader = ImageLoaders.getRoomAvatarLoader();
            View itemView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            Context context = itemView.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            // With no current session this throws a NullPointerException before either view is
            // touched.
            if(session == null) {
                Intrinsics.throwNpe();
            } else {
                ImageView avatar = this.avatarView;
                Intrinsics.checkExpressionValueIsNotNull(avatar, "avatar");
                // The avatar load comes first; the name is set only after it, and only if a
                // session is still present on the second lookup.
                avatarLoader.loadRoomWithSummary(context, session, room, null, avatar, true);
                TextView name = this.nameView;
                Intrinsics.checkExpressionValueIsNotNull(name, "name");
                itemView = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                Context cx = itemView.getContext();
                serviceFactory = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
                sessionManager = serviceFactory.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
                // The session is fetched again rather than reused, so the name is built with
                // whatever session is current at this point.
                session = sessionManager.getCurrentSession();
                if(session == null) {
                    Intrinsics.throwNpe();
                } else {
                    name.setText(RoomHelper.getRoomDisplayName(cx, session, room));
                }
            }
        }
    }
}
