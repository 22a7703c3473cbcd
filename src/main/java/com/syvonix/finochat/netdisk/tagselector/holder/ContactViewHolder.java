/*
 * Shows a friend's avatar, remark and checkbox, and on each row tap toggles both the checkbox and
 * the bound SelectableFriend's selected flag. The optional SelectCallback can refuse a selection
 * and is told about each deselection before it happens. A row without a callback can still be
 * unchecked but can never be checked.
 */
package com.syvonix.finochat.netdisk.tagselector.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.repository.image.ImageLoaders;

import org.jetbrains.annotations.NotNull;

public final class ContactViewHolder extends RecyclerView.ViewHolder {
    private final ImageView avatar;
    private final TextView nameView;
    private final CheckBox checkBox;
    /**
     * Stays null until setCallback is called; this holder never clears it.
     */
    private SelectCallback callback;

    public ContactViewHolder(@NotNull View itemView) {
        super(itemView);
        View findViewById = itemView.findViewById(R.id.contacts_avatar);
        this.avatar = (ImageView) (findViewById);
        findViewById = itemView.findViewById(R.id.contacts_name);
        this.nameView = (TextView) (findViewById);
        findViewById = itemView.findViewById(R.id.contacts_check_box);
        this.checkBox = (CheckBox) (findViewById);
    }

    public final void setCallback(@NotNull SelectCallback callBack) {
        callback = callBack;
    }

    public final void bind(@NotNull final SelectableFriend wrapper) {
        // The avatar is keyed by toFcid, and the label shows the friend's remark field.
        ImageLoaders.userAvatarLoader().loadDefault(itemView.getContext(), wrapper.getFriend().toFcid, avatar);
        nameView.setText(wrapper.getFriend().remark);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(wrapper.isSelected());
        // Each bind replaces the listener, so a recycled row acts on the wrapper it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SelectCallback selectCallback;
                // When a checked row is tapped, the callback is notified first but cannot stop the
                // deselection, and the toggle happens even with no callback.
                if (checkBox.isChecked()) {
                    selectCallback = callback;
                    if (selectCallback != null) {
                        String fcid = wrapper.getFriend().toFcid;
                        selectCallback.onDeselected(fcid);
                    }
                } else {
                    selectCallback = callback;
                    // With no callback, an unchecked row stays unchecked.
                    if (selectCallback == null) {
                        return;
                    }

                    String fcid = wrapper.getFriend().toFcid;
                    // the callback may refuse the selection
                    if (!selectCallback.canSelect(fcid)) {
                        return;
                    }
                }

                // The checkbox and the wrapper are flipped together, so the wrapper keeps the
                // state when the view is rebound or recycled.
                checkBox.setChecked(!checkBox.isChecked());
                wrapper.setSelected(checkBox.isChecked());
            }
        });
    }

    /**
     * canSelect returning false leaves a row unchecked; onDeselected receives the id just before
     * its flag is cleared.
     */
    public interface SelectCallback {
        boolean canSelect(@NotNull String fcid);

        void onDeselected(@NotNull String fcid);
    }
}
