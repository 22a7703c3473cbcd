/*
 * Shows a small popup of actions for one conversation row: favourite or unfavourite, and delete.
 * The content view and PopupWindow are created in the constructor and reused. Each showMenu call
 * rebinds labels, row visibility and click handlers to the given room, measures the content, and
 * places it below or above the anchor. A click dismisses the popup and reports the room id to the
 * listener. The dismiss callback clears the showing flag and calls onMenuDismissed.
 */
package com.syvonix.finochat.conversation.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.repository.matrix.RoomTopic;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.utility.utils.ClipboardUtils;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

public class ConversationPopupMenu implements OnDismissListener {

    private Context context;
    private View contentView;
    private MXSession session;
    private PopupMenuListener listener;

    private PopupWindow popupWindow;
    private int screenHeight;
    private int popupHeight;
    private int xOffset;

    /**
     * True from a showMenu call until onDismiss; while it is set, further showMenu calls return
     * without rebinding or repositioning.
     */
    private boolean showing = false;

    public interface PopupMenuListener {
        void onMenuDismissed();
        void onFavouriteChat(MXSession session, String roomId);
        void onUnfavouriteChat(MXSession session, String roomId);
        void onDeleteChat(MXSession session, String roomId);
    }

    public ConversationPopupMenu(Context context, MXSession session, PopupMenuListener listener) {
        this.context = context;
        this.session = session;
        this.listener = listener;

        contentView = View.inflate(
                context, R.layout.fc_menu_conversation_item_settings, null);

        createPopupWindow();
    }

    private void onDeleteClick(final Room room, View view) {
        popupWindow.dismiss();
        if (listener != null) {
            listener.onDeleteChat(session, room.getRoomId());
        }
    }

    /**
     * The favourite value passed in is the room's current state, as the label shows it: false
     * sends onFavouriteChat, true sends onUnfavouriteChat.
     */
    private void onFavouriteClick(boolean favourite, final Room room, View view) {
        popupWindow.dismiss();
        if (!favourite) {
            if (listener != null) {
                listener.onFavouriteChat(session, room.getRoomId());
            }
        } else {
            if (listener != null) {
                listener.onUnfavouriteChat(session, room.getRoomId());
            }
        }
    }

    private void createPopupWindow() {
        // Focusable and sized to its content; the transparent background together with
        // outside-touchable lets a tap outside the popup dismiss it.
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOnDismissListener(this);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
    }

    public void dismissMenu() {
        popupWindow.dismiss();
    }

    public void showMenu(final Room room, View atView, boolean favourite) {
        if (popupWindow == null) {
            showing = false;
            createPopupWindow();
        }

        if (showing) {
            return;
        }
        showing = true;

        TextView tvFavourite = (TextView) contentView.findViewById(R.id.tv_favourite_chat);
        tvFavourite.setText(!favourite ? R.string.favourite_chat : R.string.favourite_chat_cancel);
        // Handlers are set again on each show, so they capture this call's room and favourite
        // state rather than those of an earlier row.
        contentView.findViewById(R.id.rl_favourite_chat).setOnClickListener(view -> onFavouriteClick(favourite, room, view));
        RoomTopic topic = new RoomTopic(room.getTopic());
        // The delete row is hidden for rooms with a swan bot type, and for rooms whose
        // getCustService() type is "dispatch" while dispatchMode equals "A".
        if (topic.hasSwanBotType() ||
                ("A".equals(ChatHelper.getServiceOptions().swan.dispatchMode) && topic.getCustService() != null && topic.getCustService().getType().equals("dispatch"))) {
            contentView.findViewById(R.id.rl_delete_chat).setVisibility(View.GONE);
            contentView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.rl_delete_chat).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
        // A non-empty bot type also hides the favourite row. This check runs after the delete
        // check, so its setting of the divider is the one that remains.
        if (!TextUtils.isEmpty(topic.getSwanBotType())) {
            contentView.findViewById(R.id.rl_favourite_chat).setVisibility(View.GONE);
            contentView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.rl_favourite_chat).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
        contentView.findViewById(R.id.rl_delete_chat).setOnClickListener(view -> onDeleteClick(room, view));

        int screenWidth = ClipboardUtils.getScreenWidth(context);
        screenHeight = ClipboardUtils.getScreenHeight(context);

        // UNSPECIFIED specs let the content report its natural size, which is needed because the
        // popup is not laid out on screen yet.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        contentView.measure(widthSpec, heightSpec);

        int popupWidth = contentView.getMeasuredWidth();
        popupHeight = contentView.getMeasuredHeight();

        // With a 1080-pixel screen and a 400-pixel popup, xOffset is 540 - 200 = 340.
        // showAsDropDown adds it to the anchor's left edge, so the popup is centred on screen when
        // the anchor starts at x = 0.
        xOffset = screenWidth / 2 - popupWidth / 2;

        // compute anchor height
        int anchorHeight = atView.getHeight();
        int[] anchorLocations = new int[2];
        atView.getLocationInWindow(anchorLocations);
        int anchorY = anchorLocations[1];
        // Flips the popup above the anchor when it would pass the screen bottom. With anchorY
        // 1700, anchor height 150, popup height 300 and screen height 1920, the sum is 2150 >
        // 1920, so yOffset is -450. The popup then spans 1400 to 1700, ending at the anchor's top.
        int yOffset = (anchorY + anchorHeight + popupHeight) > screenHeight ? -(popupHeight + anchorHeight) : 0;

        popupWindow.showAsDropDown(atView, xOffset, yOffset);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Runs on every dismissal, whether from dismissMenu, a row click or an outside tap.
     */
    @Override
    public void onDismiss() {
        showing = false;
        if (listener != null) {
            listener.onMenuDismissed();
        }
    }
}
