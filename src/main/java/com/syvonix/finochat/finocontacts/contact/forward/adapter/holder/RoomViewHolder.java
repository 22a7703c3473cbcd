/*
 * Renders one room row of the forward search list: avatar, display name with the keyword
 * highlighted, and either a selection checkbox or a tap that reports the room id. The room is
 * looked up by id in the current session's store at each bind, so rows for rooms absent from the
 * store are blanked. In multi-select mode the holder toggles its checkbox and notifies a selection
 * callback, reading a list that the caller owns. Otherwise taps pass a 2-second throttle and a
 * leaving-room filter before reaching the item click listener.
 */
package com.syvonix.finochat.finocontacts.contact.forward.adapter.holder;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.ForwardSearchAdapter;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.RoomSelectionListener;
import com.syvonix.finochat.finocontacts.contact.forward.search.RoomResult;
import com.syvonix.finochat.finocontacts.contact.forward.search.SearchResult;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.utility.utils.ResourceKt;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomViewHolder extends SearchResultViewHolder {

    private final ImageView avatarView;
    private final TextView titleView;
    /**
     * May be null when the layout has no checkBox view, which is why every use is null-checked.
     */
    private final CheckBox checkBox;

    /**
     * Store and session are read from the current session once, at construction, and stay fixed
     * for the holder's lifetime because the fields are final.
     */
    private final IMXStore store;
    /**
     * One span instance, coloured with the theme's TP_color_normal attribute, is reused for every
     * highlight this holder draws.
     */
    private final ForegroundColorSpan highlightSpan;
    private final ForwardSearchAdapter.ItemClickListener listener;
    private final RoomSelectionListener selectionCallback;
    /**
     * Owned by the caller and only read here. Unless selectionCallback updates it, a second tap on
     * the same row calls onRoomSelected again instead of deselecting.
     */
    private final ArrayList<RoomSummary> selectedRooms;
    private final MXSession session;

    public RoomViewHolder(@NotNull View itemView, @NotNull ForwardSearchAdapter.ItemClickListener listener, @Nullable RoomSelectionListener selectionCallback, @Nullable ArrayList<RoomSummary> selectedRooms) {
        super(itemView);
        this.listener = listener;
        this.selectionCallback = selectionCallback;
        this.selectedRooms = selectedRooms;
        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        store = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore();
        int primaryColor = ResourceKt.attrColor(itemView.getContext(), R.attr.TP_color_normal);
        highlightSpan = new ForegroundColorSpan(primaryColor);
        session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
    }

    @Override
    public void bind(@NotNull SearchResult searchResult, int position) {
        // The cast requires that only RoomResult entries reach this holder; any other SearchResult
        // throws ClassCastException.
        RoomResult result = (RoomResult) searchResult;
        RoomSummary summary = result.getSummary();
        // Rooms missing from the store are left unbound, and the row is cleared of whatever an
        // earlier bind put there.
        Room room = store.getRoom(summary.getRoomId());
        if (room == null) {
            avatarView.setImageDrawable(null);
            titleView.setText(null);
            if (checkBox != null) {
                ViewExtensionsKt.setVisible(checkBox, false);
            }
            itemView.setOnClickListener(null);
            return;
        }
        RoomImageLoader loader = ImageLoaders.getRoomAvatarLoader();
        Context ctx = itemView.getContext();
        // mask 32 leaves the last flag at the loader's default value
        RoomImageLoader.ImageLoaderUtil.loadRoomWithSummary(loader, ctx, session, room, summary, avatarView, false, 32, null);

        String roomName = RoomHelper.getRoomDisplayName(itemView.getContext(), session, room);
        // An empty keyword leaves nothing to mark, so the plain name is shown; otherwise the
        // keyword is highlighted within the name.
        if (result.getMatchedString().length() == 0) {
            titleView.setText(roomName);
        } else {
            SearchResultViewHolder.Companion.highlightKeyword(roomName, result.getMatchedString(), titleView, highlightSpan);
        }
        // isSelected chooses multi-select mode, not whether this room is checked; the checked
        // state comes from membership in selectedRooms.
        if (result.isSelected()) {
            if (checkBox != null) {
                ViewExtensionsKt.setVisible(checkBox, true);
            }
            boolean isChecked = selectedRooms != null && selectedRooms.contains(summary);
            if (checkBox != null) {
                checkBox.setChecked(isChecked);
            }
            // Membership is checked again at tap time rather than reusing isChecked from bind, so
            // the toggle follows the list's current state. A listed room is unchecked and
            // deselected; any other room is checked and selected.
            itemView.setOnClickListener(v -> {
                if (selectedRooms != null && selectedRooms.contains(summary)) {
                    if (checkBox != null) {
                        checkBox.setChecked(false);
                    }
                    if (selectionCallback != null) {
                        selectionCallback.onRoomDeselected(summary);
                    }
                } else {
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                    if (selectionCallback != null) {
                        selectionCallback.onRoomSelected(summary);
                    }
                }
            });
        } else {
            // Taps at 0, 1 and 2.5 s give callbacks at 0 and 2.5 s. The leaving filter runs after
            // the throttle, so a tap on a room being left still starts a 2-second window.
            RxView.clicks(itemView)
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .filter(new LeavingRoomFilter(room))
                    .subscribe((x) -> {
                        listener.onItemToggle(summary.getRoomId());
                    });
        }
    }
}
