/*
 * Binds a pending room invitation row. It resolves the summary's room through the current
 * session's store, loads the room avatar, shows the caller's unread count and fills the name,
 * description and external marker differently for direct rooms and other invitations. Subviews are
 * found once and the holder tags the row view with itself. bind may run again as rows are
 * recycled. A click on any bound row opens the invited-conversations fragment through the router.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.utility.views.BadgeView;
import com.makeramen.roundedimageview.RoundedImageView;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class InvitationViewHolder extends RecyclerView.ViewHolder {

    @NotNull
    private final View view;
    private RoundedImageView avatarView;
    private TextView nameView;
    private BadgeView badgeView;
    private TextView descriptionView;
    private View externalView;

    public InvitationViewHolder(@NotNull View view) {
        super(view);
        this.view = view;
        this.avatarView = this.view.findViewById(R.id.avatar);
        this.nameView = this.view.findViewById(R.id.name);
        this.badgeView = this.view.findViewById(R.id.badge);
        this.descriptionView = this.view.findViewById(R.id.description);
        this.externalView = this.view.findViewById(R.id.external);
        this.view.setTag(this);
    }

    @NotNull
    public final View getView() {
        return view;
    }

    /**
     * If the session, data handler, store or room is missing, bind returns early and changes
     * nothing, so a recycled row keeps what an earlier bind set, including its click listener.
     */
    public final void bind(@NotNull RoomSummary summary, int unreadCount) {
        ServiceLocator locator = ServiceLocator.getInstance();
        ISessionManager sessionManger = locator.getSessionManager();
        MXSession session = sessionManger.getCurrentSession();
        if (session == null) {
            return;
        }
        MXDataHandler dataHandler = session.getDataHandler();
        if (dataHandler == null) {
            return;
        }
        IMXStore store = dataHandler.getStore();
        if (store == null) {
            return;
        }
        Room room = store.getRoom(summary.getRoomId());
        if (room == null) {
            return;
        }

        // The avatar gets a white background before the room image is requested.
        avatarView.setBackgroundResource(android.R.color.white);
        RoomImageLoader roomImageLoader = ImageLoaders.getRoomAvatarLoader();
        Context context = view.getContext();
        ServiceLocator roomLoaderLocator = ServiceLocator.getInstance();
        ISessionManager roomLoaderSessionManager = roomLoaderLocator.getSessionManager();
        MXSession roomLoaderSession = roomLoaderSessionManager.getCurrentSession();
        // The session is looked up again here. If it is gone since the check above, this throws
        // NullPointerException instead of returning.
        if (roomLoaderSession == null) {
            throw new NullPointerException();
        }

        ImageView iv = avatarView;
        // The avatar is resolved from both the room and its summary and drawn into the rounded
        // view.
        RoomImageLoader.ImageLoaderUtil.loadRoomWithSummary(roomImageLoader, context, roomLoaderSession, room, summary, iv, false, 32, null);
        // The badge shows the count passed in by the caller, not a value read from the room.
        badgeView.setNumber(unreadCount);

        // Direct rooms show the room display name and the friend-request text. Other invitations
        // show the inviter's member name and the join-conversation text.
        if (RoomSummaryUtils.isDirectRoom(room, summary)) {

            TextView textView = nameView;
            Context context1 = view.getContext();
            ServiceLocator locator1 = ServiceLocator.getInstance();
            ISessionManager sessionManager1 = locator1.getSessionManager();
            textView.setText(RoomHelper.getRoomDisplayName(context1, sessionManager1.getCurrentSession(), room));
            descriptionView.setText("请求你加为好友");

            ServiceLocator locator2 = ServiceLocator.getInstance();
            ISessionManager sessionManager2 = locator2.getSessionManager();
            MXSession mxSession = sessionManager2.getCurrentSession();
            if (mxSession == null) {
                throw new NullPointerException();
            }

            // The other member is found by excluding the signed-in user's id from the room. A null
            // or blank result means no member could be named.
            String memberId = RoomSummaryUtils.getOtherMemberId(room, mxSession.getMyUserId());

            String otherMemberId = memberId;
            // With no usable other member there is nothing to compare, so the external marker is
            // hidden.
            if (otherMemberId == null || StringsKt.isBlank(otherMemberId)) {
                ViewExtensionsKt.setVisible(externalView, false);
            } else {
                ServiceLocator locator3 = ServiceLocator.getInstance();
                ISessionManager sessionManager3 = locator3.getSessionManager();
                MXSession mxSession1 = sessionManager3.getCurrentSession();
                if (mxSession1 == null) {
                    throw new NullPointerException();
                }

                // Otherwise the marker shows only when the two ids' domains differ. Two users on
                // the same domain get no marker.
                ViewExtensionsKt.setVisible(externalView, !ChatHelper.isSameDomain(otherMemberId, mxSession1.getMyUserId()));
            }
        } else {
            String name = RoomHelper.getMemberName(summary.getInviterUserId(), room.getState());
            TextView textView = nameView;
            textView.setText(name);
            descriptionView.setText("邀请你加入会话");
            // The marker is hidden with INVISIBLE, which keeps its space in the layout.
            externalView.setVisibility(View.INVISIBLE);
        }

        // Each bind replaces the listener, and every invitation opens the same route with the same
        // title.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FragmentContainerActivity.Companion companion = FragmentContainerActivity.Companion;
                Context context = view.getContext();
                companion.startFragmentByRouter(context, "/finoconversation/invitedConversationsFragment", "新的会话", null);
            }
        });
    }
}
