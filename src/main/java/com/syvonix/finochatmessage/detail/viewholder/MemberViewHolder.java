/*
 * Binds one room member row in a RecyclerView and passes its clicks and checkbox changes to an
 * ActionListener. bind fills the name, avatar, bot and external badges, catalog letter, status
 * text and divider from the item. It then enables the row and checkbox, and attaches their
 * listeners, only if the member's membership is in the selectable set. The caller's integer type
 * decides both whether the checkbox shows and what a row click does in handleClick. The checked
 * state is kept on the item through setVisible/getVisible, so a recycled holder restores it on
 * rebinding.
 */
package com.syvonix.finochatmessage.detail.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.modules.room.detail.holder.RoomMemberItem;
import com.syvonix.finochat.repository.cache.RemarkManager;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.detail.view.RoomMemberMessagesSearchingActivity;

import java.util.Set;

import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.RoomMember;

public class MemberViewHolder extends RecyclerView.ViewHolder {
    private TextView catalogView;
    private TextView nameView;
    private TextView statusView;
    private CheckBox checkBox;
    private View dividerView;
    private ImageView avatarView;
    private View botView;
    /**
     * Set through setListener; while it is null, every callback is skipped.
     */
    private ActionListener listener;
    private TextView externalView;

    public MemberViewHolder(View itemView) {
        super(itemView);

        catalogView = itemView.findViewById(R.id.tv_catalog);
        nameView = itemView.findViewById(R.id.tv_name);
        statusView = itemView.findViewById(R.id.tv_status);
        checkBox = itemView.findViewById(R.id.cb_select);
        dividerView = itemView.findViewById(R.id.divider_bottom);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        botView = itemView.findViewById(R.id.contacts_is_bot);
        externalView = itemView.findViewById(R.id.external);
    }

    /**
     * Dispatches a row click by type. 1 and 2 go to onMemberAction and onSecondaryAction. 3 and 5
     * toggle the checkbox when showCheckBox is true and otherwise call onTertiaryAction. 4 always
     * toggles, and 6 opens this member's message search for the room. A toggle fires the
     * checked-change listener set in bind, so the change also reaches onCheckChanged.
     */
    private void handleClick(int type, String userId, String displayName, boolean showCheckBox, RoomMember member, Room room, View view) {
        if (type == 1) {
            if (listener != null) {
                listener.onMemberAction(userId, displayName);
            }
        } else if (type == 2) {
            if (listener != null) {
                listener.onSecondaryAction(userId, displayName);
            }
        } else if (type == 3 || type == 5) {

            if (showCheckBox) {
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                if (listener != null) {
                    listener.onTertiaryAction(userId, displayName);
                }
            }
        } else if (type == 4) {
            TextUtils.equals(member.membership, "invite");
            checkBox.setChecked(!checkBox.isChecked());
        } else if (type == 6) {
            RoomMemberMessagesSearchingActivity.Companion.start((Activity) itemView.getContext(), room.getRoomId(), userId);
        }
    }

    /**
     * Stores the new state on the item first, so later bind calls restore it, and then notifies
     * the listener.
     */
    private void onCheckedChanged(RoomMemberItem item, String userId, CompoundButton compoundButton, boolean checked) {
        item.setVisible(checked);
        if (listener != null) {
            listener.onCheckChanged(userId, checked);
        }
    }

    @SuppressLint("CheckResult")
    public void bind(RoomMemberItem item, int type, boolean showCatalog, boolean showDivider,
                     boolean showCheckBox, Set<String> selectable, Room room) {
        if (item == null) {
            return;
        }

        RoomMember member = item.getRoomMember();
        String userId = member.getUserId();
        String displayName = member.getName(item.getRoom().getDataHandler());
        // 不同域的用户显示外部标识
        boolean isShowExternal = Friend.sameDomain(ChatHelper.getSession().getMyUserId(), userId);
        externalView.setVisibility(isShowExternal ? View.GONE : View.VISIBLE);

        // The row shows the RemarkManager display name for the user id; the member display name
        // computed above only goes to listener callbacks.
        nameView.setText(RemarkManager.instance.getDisplayName(userId));
        botView.setVisibility(Friend.isBot(userId) ? View.VISIBLE : View.INVISIBLE);

        // catalog
        if (showCatalog) {
            catalogView.setVisibility(View.VISIBLE);
            catalogView.setText(item.getFirstLetter());
        } else {
            catalogView.setVisibility(View.GONE);
        }

        // status
        if (item.getPosition() >= 100) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(RoomExtensionsKt.adminName(room));
            statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_9b9b9b));
        } else {
            if (TextUtils.equals(member.membership, "invite")) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.have_been_invited);
                statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_80b0ff));
            } else {
                statusView.setVisibility(View.GONE);
            }
        }

        // avatar
        ImageLoaders.userAvatarLoader().loadDefault(itemView.getContext(), userId, avatarView);

        // divider
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        // checkbox
        boolean checkable = (type == 3 && showCheckBox) || (type == 4) || (type == 5);
        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        // Cleared before setChecked below, so restoring this recycled holder's state cannot fire
        // the previous item's listener with that item's user id.
        checkBox.setOnCheckedChangeListener(null);

        // set enabled
        if (selectable != null && selectable.contains(member.membership)) {
            checkBox.setEnabled(true);
            checkBox.setChecked(item.getVisible());
            checkBox.setOnCheckedChangeListener(
                    (compoundButton, checked) -> onCheckedChanged(item, userId, compoundButton, checked));

            itemView.setEnabled(true);
            itemView.setOnClickListener(view -> handleClick(type, userId, displayName, showCheckBox, member, room, view));
        } else {
            checkBox.setEnabled(false);
            checkBox.setChecked(item.getVisible());
            itemView.setEnabled(false);
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onMemberAction(String userId, String displayName);

        void onCheckChanged(String userId, boolean isChecked);

        void onSecondaryAction(String userId, String displayName);

        void onTertiaryAction(String userId, String displayName);
    }
}
