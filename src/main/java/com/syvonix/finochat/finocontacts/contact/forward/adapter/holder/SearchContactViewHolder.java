/*
 * Binds a contact search result: it highlights the matched text in the name, loads the avatar and
 * lists the contact's tags. A result marked selected becomes a selectable row. Its room is found
 * through the friend record and the current session's store, the checkbox mirrors whether that
 * summary is in the shared selectedRooms list, and taps report select or deselect to the
 * RoomSelectionListener. Any other result opens the contact through ItemClickListener.onItemClick
 * instead. This holder only reads the selection list and never changes it.
 */
package com.syvonix.finochat.finocontacts.contact.forward.adapter.holder;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.ForwardSearchAdapter;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.RoomSelectionListener;
import com.syvonix.finochat.finocontacts.contact.forward.search.ContactResult;
import com.syvonix.finochat.finocontacts.contact.forward.search.SearchResult;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.utility.utils.ResourceKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;

public final class SearchContactViewHolder extends SearchResultViewHolder {

    private final ImageView avatarView;
    private final TextView usernameView;
    private final TextView tagsText;
    /**
     * Looked up by id and may be absent from the layout, so every use checks it for null.
     */
    @Nullable
    private final CheckBox checkBox;
    @NotNull
    private final ForwardSearchAdapter.ItemClickListener itemListener;
    private final RoomSelectionListener selectListener;
    private final ArrayList<RoomSummary> selectedRooms;
    /**
     * Built once per holder from the theme's TP_color_normal attribute. highlightKeyword wraps it
     * separately for each match.
     */
    private final ForegroundColorSpan highlightSpan;

    public SearchContactViewHolder(@NotNull View itemView, @NotNull ForwardSearchAdapter.ItemClickListener clickListener,
                                   @Nullable RoomSelectionListener selectListener,
                                   @Nullable ArrayList<RoomSummary> selectedRooms) {
        super(itemView);
        this.itemListener = clickListener;
        this.selectListener = selectListener;
        this.selectedRooms = selectedRooms;

        this.avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        this.usernameView = (TextView) itemView.findViewById(R.id.tv_title);
        this.tagsText = (TextView) itemView.findViewById(R.id.tv_description);

        this.checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
        int textColorPrimary = ResourceKt.attrColor(context, R.attr.TP_color_normal);
        this.highlightSpan = new ForegroundColorSpan(textColorPrimary);
    }

    @Nullable
    public final CheckBox getCheckBox() {
        return this.checkBox;
    }


    @Override
    public void bind(@NotNull SearchResult searchResult, int position) {
        Intrinsics.checkParameterIsNotNull(searchResult, "searchResult");
        ContactResult contact = (ContactResult) searchResult;
        // Every case-insensitive match of the matched string in the name is colored. With no
        // match, the plain name is shown.
        Companion.highlightKeyword(contact.getName(), contact.getMatchedString(), this.usernameView, this.highlightSpan);
        ImageLoaders.userAvatarLoader().loadDefault(itemView.getContext(), contact.getUserId(), this.avatarView);

        StringBuilder sb = new StringBuilder();
        // Tags are joined with "、" and the trailing separator is cut, so ["a", "b"] gives "a、b".
        // Null or empty tags leave the text empty, which also clears text from an earlier binding.
        ArrayList<String> contactTags = contact.getTags();
        if (contactTags != null) {
            for (String tag : contactTags) {
                sb.append(tag);
                sb.append("、");
            }
            CharSequence charSequence = sb;
            if (charSequence.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

        }
        TextView tagsText = this.tagsText;
        Intrinsics.checkExpressionValueIsNotNull(tagsText, "tagsText");
        tagsText.setText(sb.toString());

        // The checkbox is first shown and unchecked, so a row that turns out to be disabled below
        // never keeps a tick from an earlier binding.
        if (contact.isSelected()) {
            CheckBox box = this.checkBox;
            if (box != null) {
                ViewExtensionsKt.setVisible(box, true);
            }
            if (box != null) {
                box.setChecked(false);
            }

            // With no friend record there is no room id, and the row is disabled below.
            Friend friend = DatabaseHolder.INSTANCE.getDaoSession().getFriendDao().load(contact.getUserId());
            String roomId;
            if (friend != null) {
                roomId = friend.roomId;
            } else {
                roomId = null;
            }

            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            // Throws if there is no current session.
            if (session == null) {
                Intrinsics.throwNpe();
            }

            MXDataHandler dataHandler = session.getDataHandler();
            Intrinsics.checkExpressionValueIsNotNull(dataHandler, "currentSession!!.dataHandler");
            final RoomSummary summary = dataHandler.getStore().getSummary(roomId);
            // A row with no room id or no stored summary cannot be forwarded to. Both the row and
            // its checkbox are disabled, and no click listener is set on this path.
            if (roomId == null || summary == null) {
                CheckBox disabledBox = this.checkBox;
                if (disabledBox != null) {
                    disabledBox.setEnabled(false);
                }

                View disabledView = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(disabledView, "itemView");
                disabledView.setEnabled(false);
                return;
            }

            // Both are re-enabled because a reused holder may have been disabled by an earlier
            // binding.
            View enabledView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(enabledView, "itemView");
            enabledView.setEnabled(true);
            box = this.checkBox;
            if (box != null) {
                box.setEnabled(true);
            }

            box = this.checkBox;
            if (box != null) {
                // Checked only when the shared list already holds this summary. A null list means
                // nothing is checked.
                box.setChecked(this.selectedRooms != null && this.selectedRooms.contains(summary));
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The tap decides from the list's contents at tap time, not at bind time. It
                    // flips the checkbox and tells the listener; this code does not change the
                    // list itself.
                    if (selectedRooms != null && selectedRooms.contains(summary)) {
                        CheckBox uncheckedBox = getCheckBox();
                        if (uncheckedBox != null) {
                            uncheckedBox.setChecked(false);
                        }

                        if (selectListener != null) {
                            selectListener.onRoomDeselected(summary);
                        }
                    } else {
                        CheckBox checkedBox = getCheckBox();
                        if (checkedBox != null) {
                            checkedBox.setChecked(true);
                        }

                        if (selectListener != null) {
                            selectListener.onRoomSelected(summary);
                        }

                    }
                }
            });
        } else {
            // An unselected result opens the contact by user id instead of toggling a room.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    itemListener.onItemClick(contact.getUserId());
                }
            });
        }
    }

}
