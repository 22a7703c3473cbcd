/*
 * Renders one custom conversation row from a CustomSummary: an avatar loaded with Glide, a title,
 * a message, a formatted time, an unread badge, an optional type label and a mark icon. bind
 * ignores models of other kinds. Each bind installs a click handler that looks up the chat-room
 * manager's custom-summary listener at tap time and hands it the bound summary.
 */
package com.syvonix.finochat.conversation.roomlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.model.CustomSummaryModel;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.IChatRoomManager;
import com.syvonix.finochat.util.DateUtils;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.utility.views.BadgeView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

public final class SummaryViewHolder extends BaseViewHolder {

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView messageView;
    private final TextView timeView;
    private final BadgeView unreadBadge;
    private final TextView typeView;
    private final ImageView markView;


    public SummaryViewHolder(@NotNull View itemView, @NotNull Context context, @NotNull MXSession session) {
        super(itemView, context, session);
        Intrinsics.checkParameterIsNotNull(itemView,  "itemView");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(session, "session");
        View avatar = itemView.findViewById(R.id.iv_avatar);
        // Each lookup fails in the constructor if the layout lacks the id, so the layout must
        // contain all seven views.
        Intrinsics.checkExpressionValueIsNotNull(avatar, "itemView.findViewById(R.id.iv_avatar)");
        this.avatarView = (ImageView) avatar;
        View name = itemView.findViewById(R.id.tv_name);
        Intrinsics.checkExpressionValueIsNotNull(name, "itemView.findViewById(R.id.tv_name)");
        this.nameView = (TextView) name;
        View message = itemView.findViewById(R.id.tv_message);
        Intrinsics.checkExpressionValueIsNotNull(message, "itemView.findViewById(R.id.tv_message)");
        this.messageView = (TextView) message;
        View time = itemView.findViewById(R.id.tv_time);
        Intrinsics.checkExpressionValueIsNotNull(time, "itemView.findViewById(R.id.tv_time)");
        this.timeView = (TextView) time;
        View unreadCount = itemView.findViewById(R.id.tv_unread_count);
        Intrinsics.checkExpressionValueIsNotNull(unreadCount, "itemView.findViewById(R.id.tv_unread_count)");
        // The view is cast to BadgeView, so the layout must declare that widget type under this id
        // or the cast throws.
        this.unreadBadge = (BadgeView) unreadCount;

        View roomType = itemView.findViewById(R.id.tvRoomType);
        Intrinsics.checkExpressionValueIsNotNull(roomType, "itemView.findViewById(R.id.tvRoomType)");
        this.typeView = (TextView) roomType;

        View mark = itemView.findViewById(R.id.ivRoomTypeMark);
        Intrinsics.checkExpressionValueIsNotNull(mark, "itemView.findViewById(R.id.ivRoomTypeMark)");
        this.markView = (ImageView) mark;

    }

    @Override
    public void bind(@NotNull ConversationItemModel model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        if(!(model instanceof CustomSummaryModel)){
            // A model of another kind leaves the row as last bound, including its click handler.
            return;
        }
        final IChatRoomManager.CustomSummary summary = ((CustomSummaryModel)model).getCustomSummary();
        // Glide ties the request to the holder's context and replaces any request the avatar view
        // still had from an earlier bind.
        Glide.with(getMContext())
                .load(summary.getAvatar())
                .into(avatarView);
        nameView.setText(summary.getTitle());
        messageView.setText(summary.getMessage());
        timeView.setText(DateUtils.TimeFormatter.formatTime(getMContext(), summary.getTimestamp()));
        int unread = summary.getUnreadCount();
        // An unread count of 3 shows the badge with the number 3. A count of 0 or less hides the
        // badge, and its old number is not reset.
        if (unread > 0) {
            ViewExtensionsKt.setVisible(unreadBadge, true);
            unreadBadge.setNumber(unread);
        } else {
            ViewExtensionsKt.setVisible(unreadBadge, false);
        }

        final String type = summary.getType();
        // A null, empty or whitespace-only type hides the label, so "  " hides it and "Work" shows
        // it. The old text stays in the label while it is hidden.
        if(type == null || StringsKt.isBlank(type)){
            ViewExtensionsKt.setVisible(typeView, false);
        }else{
            ViewExtensionsKt.setVisible(typeView, true);
            typeView.setText(type);
        }
        // The icon is set on every bind, so if getMarkIcon returns null, the previous row's icon
        // is cleared.
        markView.setImageDrawable(summary.getMarkIcon());

        // A new handler is made on each bind and captures this bind's summary, so a recycled row
        // reports the summary it now shows.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) { IChatRoomManager manager;
                manager = FinoChatClient.getInstance().chatRoomManager();
                Intrinsics.checkExpressionValueIsNotNull(manager, "FinoChatClient.getInstance().chatRoomManager()");
                // The listener is read at click time and may be null, in which case the tap does
                // nothing.
                IChatRoomManager.CustomSummaryListener customSummaryListener = manager.getCustomSummaryListener();
                if(customSummaryListener != null){
                    customSummaryListener.onClick(summary);
                }
            }
        });
    }


}
