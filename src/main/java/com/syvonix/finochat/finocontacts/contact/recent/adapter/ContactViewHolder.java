/*
 * Draws one recent-contact row for a room summary: the room's avatar and display name. Tapping the
 * row opens the profile of the other member of the direct chat. bindContact looks the summary's
 * room id up in the store it is given. If the room is not found, nothing on the row is changed.
 * The current session is fetched again from ServiceLocator each time it is needed, at bind and
 * again at click, so a click uses whichever session is current then.
 */
package com.syvonix.finochat.finocontacts.contact.recent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseProfileActivity;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class ContactViewHolder extends RecyclerView.ViewHolder {

    /**
     * Both views are found once, when the holder is created, and are reused every time the holder
     * is rebound to a different summary.
     */
    private ImageView avatar;
    private TextView name;

    public ContactViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");

        this.avatar = (ImageView)itemView.findViewById(R.id.contacts_avatar);
        this.name = (TextView)itemView.findViewById(R.id.contacts_name);
    }

    public final void bindContact(@NotNull final RoomSummary summary, @NotNull IMXStore store) {
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        Intrinsics.checkParameterIsNotNull(store, "store");
        // If the room is missing, the whole body is skipped, so a recycled row keeps the avatar,
        // name and click listener of whatever it showed before.
        Room room = store.getRoom(summary.getRoomId());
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
            // No current session means a NullPointerException during bind, not an empty row.
            if (session == null) {
                Intrinsics.throwNpe();
            }
            ImageView avatar = (ImageView)this.avatar;
            Intrinsics.checkExpressionValueIsNotNull(avatar, "avatar");
            // The avatar is loaded through the shared room loader, using the row's own context.
            roomLoader.loadRoom(context, session, room, avatar);

            TextView name = (TextView)this.name;
            Intrinsics.checkExpressionValueIsNotNull(name, "name");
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
            // The name is computed from the room and the current session, not taken from the
            // summary.
            name.setText(RoomHelper.getRoomDisplayName(context1, mxSession, room));
            // Each bind sets a new listener in place of the old one. The listener holds the Room
            // object rather than a position, so it stays tied to the room this holder was last
            // bound to.
            this.itemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    RoomState state = room.getState();
                    ServiceLocator serviceFactory = ServiceLocator.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
                    ISessionManager sessionManager = serviceFactory.getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
                    MXSession session = sessionManager.getCurrentSession();
                    if (session == null) {
                        Intrinsics.throwNpe();
                    }
                    // Gets the other participant's user id from the room state by leaving out the
                    // signed-in user's id; the profile opened below belongs to that user.
                    String userId = RoomHelper.getDirectChatPeerId(state, session.getMyUserId());
                    Context context = ContactViewHolder.this.itemView.getContext();
                    ServiceLocator serviceFactory1 = ServiceLocator.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(serviceFactory1, "ServiceLocator.getInstance()");
                    ISessionManager sessionManager1 = serviceFactory1.getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(sessionManager1, "ServiceLocator.getInstance().sessionManager");
                    MXSession mxSession = sessionManager1.getCurrentSession();
                    if (mxSession == null) {
                        Intrinsics.throwNpe();
                    }
                    // The display name is worked out again at click time, so the profile gets the
                    // name as it stands then, not as it was at bind time.
                    String displayName = RoomHelper.getRoomDisplayName(context, mxSession, room);
                    // mask 120: the fourth to seventh arguments take their default values
                    BaseProfileActivity.ProfileViewLauncher.launch((Context)ContactViewHolder.this.itemView.getContext(), userId, displayName);
                }
            }));
        }
    }
}
