/*
 * Shows a tag row as its name without the "fino@" prefix plus a selected-out-of-total count, and
 * opens TagsSelectorActivity for that tag when the row is tapped. The tap sends the tag as the
 * Parcelable extra "EXTRA_DATA" and the pre-selected ids as the Serializable extra
 * "EXTRA_DATA_SELECTED", and starts the screen for a result, so the answer comes back to the
 * activity passed to bind.
 */
package com.syvonix.finochat.netdisk.tagselector.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.model.contact.Tag;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import kotlin.text.StringsKt;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 类描述：标签选择holder
 */

public final class TagViewHolder extends RecyclerView.ViewHolder {
    private TextView name;

    public TagViewHolder(@NotNull View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.tagName);
    }

    public final void bind(@NotNull RxAppCompatActivity activity, @NotNull Tag tag, int selectedCount, @NotNull ArrayList<String> preSelected) {
        // Example: tag "fino@team" with 5 members and selectedCount 2 shows "team(2/5)"; a tag
        // without the prefix is shown whole, because the third argument is returned when the
        // delimiter is missing.
        String text = StringsKt.substringAfter(tag.getTag(), "fino@", tag.getTag()) + '(' + selectedCount + '/' + tag.getMembers().size() + ')';
        TextView name = this.name;
        name.setText(text);
        // A new listener on each bind, so a recycled row opens the tag it currently shows.
        itemView.setOnClickListener(new TagClickListener(activity, tag, preSelected));
    }

    static final class TagClickListener implements View.OnClickListener {
        final RxAppCompatActivity activity;
        final Tag tag;
        final ArrayList<String> preSelected;

        TagClickListener(RxAppCompatActivity activity, Tag tag, ArrayList preSelected) {
            this.activity = activity;
            this.tag = tag;
            this.preSelected = preSelected;
        }

        @Override
        public final void onClick(View it) {
            // The list sent here is the same object that was passed to bind.
            Intent intent = (new Intent((Context) activity, TagsSelectorActivity.class)).putExtra("EXTRA_DATA", (Parcelable) tag).putExtra("EXTRA_DATA_SELECTED", (Serializable) preSelected);
            // The result comes back to the activity's onActivityResult with request code 256.
            activity.startActivityForResult(intent, 256);
        }
    }
}
