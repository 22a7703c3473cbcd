/*
 * Renders one pending room invitation with an avatar, a name, a message and accept and reject
 * buttons. bind clears the row and looks up the room for the model's summary in the session's
 * store. Only when both the store and the room exist does bindRoom fill the views, decide whether
 * the buttons and the external marker are visible, and attach click handlers. That decision uses
 * the direct-room check, an options flag and the room's dispatch flag. The handlers forward to the
 * listener set through setActionListener, so a tap before that call does nothing.
 */
package com.syvonix.finochat.conversation.roomlist;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.model.SummaryModel;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.ViewExtensionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class InvitationViewHolder extends BaseViewHolder {

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView messageView;
    private final Button acceptButton;
    private final Button rejectButton;
    private final ImageView markView;
    private final View externalView;
    /**
     * Null until setActionListener is called. The button handlers read it when clicked, so a
     * listener set after binding still takes effect.
     */
    private InvitationActionListener actionListener;

    public InvitationViewHolder(@NotNull View itemView, @NotNull Context context, @NotNull MXSession session) {
        super(itemView, context, session);
        Intrinsics.checkParameterIsNotNull(itemView,  "itemView");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(session, "session");
        View avatar = itemView.findViewById(R.id.ivAvatar);
        // Each lookup fails in the constructor if the layout lacks the id, so the inflated layout
        // must contain all seven views.
        Intrinsics.checkExpressionValueIsNotNull(avatar, "itemView.findViewById(R.id.ivAvatar)");
        avatarView = (ImageView)avatar;
        View name = itemView.findViewById(R.id.tvName);
        Intrinsics.checkExpressionValueIsNotNull(name, "itemView.findViewById(R.id.tvName)");
        nameView = (TextView) name;
        View message = itemView.findViewById(R.id.tvMessage);
        Intrinsics.checkExpressionValueIsNotNull(message, "itemView.findViewById(R.id.tvMessage)");
        messageView = (TextView) message;
        View accept = itemView.findViewById(R.id.btnAccept);
        Intrinsics.checkExpressionValueIsNotNull(accept, "itemView.findViewById(R.id.btnAccept)");
        acceptButton = (Button) accept;
        View reject = itemView.findViewById(R.id.btnReject);
        Intrinsics.checkExpressionValueIsNotNull(reject, "itemView.findViewById(R.id.btnReject)");
        rejectButton = (Button) reject;
        View mark = itemView.findViewById(R.id.ivRoomTypeMark);
        Intrinsics.checkExpressionValueIsNotNull(mark, "itemView.findViewById(R.id.ivRoomTypeMark)");
        markView = (ImageView) mark;
        View external = itemView.findViewById(R.id.external);
        Intrinsics.checkExpressionValueIsNotNull(external, "itemView.findViewById(R.id.external)");
        externalView = external;
    }

    private final void bindRoom(final Room room, final RoomSummary summary) {
        this.avatarView.setBackgroundResource(android.R.color.white);
        RoomImageLoader.ImageLoaderUtil.loadRoomWithSummary(ImageLoaders.getRoomAvatarLoader(), getMContext(), getMSession(), room, summary, this.avatarView, false, 32, null);
        final boolean isDirect = RoomSummaryUtils.isDirectRoom(room, summary);
        // Direct rooms show the room's display name with the direct-invite notice. Other rooms
        // show the inviter's member name, resolved through the room state, with the group-invite
        // notice.
        if (isDirect) {
            // The display name is taken with the current session from the service locator, not
            // with this holder's own session.
            this.nameView.setText(RoomHelper.getRoomDisplayName(getMContext(), ServiceLocator.getInstance().getSessionManager().getCurrentSession(), room));
            messageView.setText(getMContext().getString(R.string.notice_room_invite_you, new Object[]{""}));
        } else {
            this.nameView.setText(RoomHelper.getMemberName(summary.getInviterUserId(), room.getState()));
            messageView.setText(getMContext().getString(R.string.notice_room_invite_you_group, new Object[]{""}));
        }

        // 不显示标记
        ViewExtensionsKt.setVisible(markView, false);
        //根据options的配置决定是否显示acceptButton和rejectButton
        final boolean isHideInvitedInfo = ServiceLocator.getInstance().getOptions().conversation.isHideInvitedInfo;
        // isInvitedFromEmail holds the same direct-room result as isDirect. It drives the button
        // rule, the isDirect value that both handlers report, and the external marker.
        final boolean isInvitedFromEmail = RoomSummaryUtils.isDirectRoom(room, summary);
        final boolean isDispatchRoom = room.getState().is_dispatch_room;
        // The buttons are hidden when the hide-invited-info option is on for a direct room, or
        // when a non-direct room is a dispatch room. For example, a direct room with the option
        // off shows both buttons, even if it is a dispatch room.
        if ((isHideInvitedInfo && isInvitedFromEmail) || (isDispatchRoom && !isInvitedFromEmail)) {
            ViewExtensionsKt.setVisible(acceptButton, false);
            ViewExtensionsKt.setVisible(rejectButton, false);
        } else {
            ViewExtensionsKt.setVisible(acceptButton, true);
            ViewExtensionsKt.setVisible(rejectButton, true);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                InvitationViewHolder.InvitationActionListener acceptionListener;
                acceptionListener = InvitationViewHolder.this.actionListener;
                if (acceptionListener != null) {
                    // The other member's id is computed at click time from the room and the
                    // session's own user id, and the direct-room result is passed as isDirect.
                    acceptionListener.onAccept(InvitationViewHolder.this.getMSession(), summary.getRoomId(), RoomSummaryUtils.getOtherMemberId(room, InvitationViewHolder.this.getMSession().getMyUserId()), isInvitedFromEmail);
                }
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                InvitationViewHolder.InvitationActionListener rejectionListener;
                rejectionListener = InvitationViewHolder.this.actionListener;
                if (rejectionListener != null) {
                    // The arguments are the same as for accept, so the listener tells the two
                    // actions apart only by which method is called.
                    rejectionListener.onReject(InvitationViewHolder.this.getMSession(), summary.getRoomId(), RoomSummaryUtils.getOtherMemberId(room, InvitationViewHolder.this.getMSession().getMyUserId()), isInvitedFromEmail);
                }
            }
        });
        // 私聊房间：根据对方的用户ID决定外部标识是否可见
        if (isInvitedFromEmail) {
            String peerId = RoomHelper.getDirectChatPeerId(room.getState(), getMSession().getMyUserId());
            if (peerId != null && !StringsKt.isBlank(peerId)) {
                MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
                // Like the adapter, this throws a null-pointer exception when there is no current
                // session. The comparison uses that session's user id, while the peer lookup above
                // used this holder's session.
                if(session == null){
                    Intrinsics.throwNpe();
                }
                // If ChatHelper.isSameUserId reports the peer as the current user, the marker
                // becomes INVISIBLE and keeps its layout space; any other non-blank peer makes it
                // VISIBLE.
                int visibility = ChatHelper.isSameUserId(session.getMyUserId(), peerId)
                        || ChatHelper.isBlank(peerId) ? View.INVISIBLE : View.VISIBLE;

                externalView.setVisibility(visibility);
            } else {
                // With a null or blank peer id, the marker is GONE and takes no space.
                externalView.setVisibility(View.GONE);
            }
        }else{
            // Non-direct rooms never show the external marker.
            externalView.setVisibility(View.GONE);
        }
        // 常规的空事件
        this.itemView.setOnClickListener(EmptyClickListener.INSTANCE);
        this.itemView.setOnLongClickListener(EmptyLongClickListener.INSTANCE);
    }

    public final void setActionListener(@NotNull InvitationActionListener callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.actionListener = callback;
    }

    @Override
    public void bind(@NotNull ConversationItemModel model) {
        Room room;
        Intrinsics.checkParameterIsNotNull(model, "model");
        // Models other than SummaryModel leave the row untouched.
        if(!(model instanceof SummaryModel)){
            return;
        }
        // The row is cleared first so that a holder recycled from another invitation shows no
        // stale text. If the store or the room is missing, the buttons keep no handler at all, not
        // the previous room's.
        this.nameView.setText("");
        this.messageView.setText("");
        acceptButton.setOnClickListener(null);
        rejectButton.setOnClickListener(null);
        // The row is cleared and left unbound when the store is null or when the room is not in it.
        MXDataHandler dataHandler = getMSession().getDataHandler();
        Intrinsics.checkExpressionValueIsNotNull(dataHandler, "mSession.dataHandler");
        IMXStore store = dataHandler.getStore();
        if (store != null) {
            RoomSummary summary = ((SummaryModel)model).getSummary();
            room = store.getRoom(summary.getRoomId());
            if (room != null) {
                bindRoom(room, summary);
            }
        }
    }

    /**
     * Callbacks for the row's buttons. roomId, otherUserId and isDirect may be null, so
     * implementations must handle that.
     */
    public interface InvitationActionListener {
        void onAccept(@NotNull MXSession session,  @Nullable String roomId, @Nullable String otherUserId, @Nullable Boolean isDirect);
        void onReject(@NotNull MXSession session, @Nullable String roomId, @Nullable String otherUserId, @Nullable Boolean isDirect);
    }
}
