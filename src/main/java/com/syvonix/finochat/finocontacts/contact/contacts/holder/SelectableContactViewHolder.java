/*
 * Row holder for a contact search result in a selection list. The adapter passes a shared list of
 * already-selected ids, a selection listener and the mode flags. bind uses them to decide whether
 * the row is enabled, to highlight the matched text in the name, to show the joined tags and to
 * set the check box. Depending on the select mode, a click either reports the entry straight to
 * the listener or toggles the box and reports the change.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.holder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.adapter.UserSelectionListener;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.holder.SearchResultViewHolder;
import com.syvonix.finochat.finocontacts.contact.forward.search.ContactResult;
import com.syvonix.finochat.repository.image.ImageLoaders;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 可选联系人列表的Holder
 */
public final class SelectableContactViewHolder extends RecyclerView.ViewHolder {
    private final boolean multiSelect;
    private final int selectMode;
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView tagsView;
    private final CheckBox checkBox;
    private final ForegroundColorSpan highlightSpan;
    /**
     * The selected-id list is held as passed in, and ids in it are always shown checked and
     * disabled.
     */
    private final ArrayList<String> selectedUsers;
    private final UserSelectionListener listener;

    public SelectableContactViewHolder(@NotNull View itemView,
                                       @NotNull ArrayList<String> selectedUsers,
                                       @NotNull UserSelectionListener listener,
                                       boolean multiSelect,
                                       int selectMode) {
        super(itemView);
        this.selectedUsers = selectedUsers;
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.selectMode = selectMode;
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nameView = itemView.findViewById(R.id.tv_title);
        tagsView = itemView.findViewById(R.id.tv_description);
        checkBox = itemView.findViewById(R.id.checkBox);
        highlightSpan = new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.color_4285f4));
    }

    public final CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Views are written on the holder argument, while selectedUsers, listener, the mode flags, the
     * highlight span and the avatar context come from this instance.
     */
    public final void bind(@NotNull final SelectableContactViewHolder holder, @NotNull final ContactResult result) {
        boolean isSelected = selectedUsers.contains(result.getUserId());

        // 已经选中的人不能取消选择
        // 非好友也不能选中
        boolean enabled = (multiSelect || result.isFriend()) && !isSelected;
        // Example: in single-select mode a non-friend gives (false || false), so the row is
        // disabled. In multi-select mode an unselected non-friend is enabled. An already-selected
        // id is disabled in both modes.
        holder.itemView.setEnabled(enabled);
        holder.checkBox.setEnabled(enabled);

        // 设置名字颜色
        SearchResultViewHolder.Companion.highlightKeyword(
                result.getName(),
                result.getMatchedString(),
                holder.nameView,
                highlightSpan);

        // 设置tags
        ArrayList<String> tags = result.getTags();
        // Tags are joined with the 、 separator and a limit of -1, so the "..." truncation never
        // applies. Null tags clear the text.
        holder.tagsView.setText(tags != null ? CollectionsKt.joinToString(tags, "、", "", "", -1, "...", null) : null);
        ImageLoaders.userAvatarLoader().loadDefault(itemView.getContext(), result.getUserId(), holder.avatarView);
        // The box is checked for ids already selected, for non-friends in single-select mode, or
        // when the listener reports the id as selected.
        holder.checkBox.setChecked(isSelected || (!multiSelect && !result.isFriend()) || listener.isSelected(result.getUserId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // in mode 513 a click reports the entry directly instead of toggling the check box
                if (selectMode == 513) {
                    listener.onEntryChanged(result.getUserId(), result.getName());
                } else {
                    // The box state flips first. A checked box is unchecked and reported through
                    // onSelected, and an unchecked box is checked and reported with its name
                    // through onEntryChosen.
                    if (holder.getCheckBox().isChecked()) {
                        holder.getCheckBox().setChecked(false);
                        listener.onSelected(result.getUserId());
                    } else {
                        holder.getCheckBox().setChecked(true);
                        listener.onEntryChosen(result.getUserId(), result.getName());
                    }
                }
            }
        });
    }
}
