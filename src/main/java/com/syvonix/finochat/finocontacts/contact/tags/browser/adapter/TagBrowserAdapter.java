/*
 * Feeds a RecyclerView from a list of tag results, one inflated item row per tag. setTags replaces
 * the contents of the list and redraws everything. RecyclerView's create and bind callbacks pass
 * to createHolder and bindHolder. bindHolder gives the holder the activity and the tag at that
 * position. positionOfLetter walks the same list in order to find where tags starting with a given
 * letter begin.
 */
package com.syvonix.finochat.finocontacts.contact.tags.browser.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.browser.adapter2.TagViewHolder;
import com.syvonix.finochat.model.tags.TagResult;
import com.syvonix.finochat.modules.base.BaseActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TagBrowserAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;

    @NotNull
    private final BaseActivity activity;
    /**
     * The adapter owns this list and never swaps it for another; setTags only clears it and
     * refills it.
     */
    private ArrayList<TagResult> tags;

    @NotNull
    public TagViewHolder createHolder(@NotNull ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; attaching it here
        // would make the parent hold it twice.
        View view = this.inflater.inflate(R.layout.finocontacts_item_tag, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "mInflater.inflate(R.layo\u2026_item_tag, parent, false)");
        return new TagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    // Index of the first tag whose letter matches, ignoring case; -1 if none.
    public final int positionOfLetter(char letter) {
        if (this.tags.isEmpty()) {
            return -1;
        } else {
            int index = 0;
            Iterator iterator = this.tags.iterator();

            // Each pass tests one tag and moves index forward by one, so the returned value is a
            // list position. For example, with letters "A", "b", "B" and the input 'B', the second
            // tag matches and 1 is returned.
            TagResult tag;
            do {
                if (!iterator.hasNext()) {
                    return -1;
                }

                tag = (TagResult) iterator.next();
                // Only the first character of each tag's letter is compared, so every letter
                // string needs at least one character. The final true makes the comparison ignore
                // case.
                if (CharsKt.equals(tag.getLetter().charAt(0), letter, true)) {
                    return index;
                }

                ++index;
            } while(true);
        }
    }

    /**
     * position must be a valid index into tags; RecyclerView supplies positions below
     * getItemCount.
     */
    public void bindHolder(@NotNull TagViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        BaseActivity activity = this.activity;
        Object tag = this.tags.get(position);
        Intrinsics.checkExpressionValueIsNotNull(tag, "mTags[position]");
        holder.bind(activity, (TagResult) tag);
    }

    public final void setTags(@Nullable List<TagResult> tags) {
        // A null list is ignored and the current rows stay as they are; an empty list clears every
        // row.
        if (tags != null) {
            this.tags.clear();
            this.tags.addAll((Collection) tags);
            this.notifyDataSetChanged();
        }

    }

    public TagBrowserAdapter(@NotNull BaseActivity activity) {
        super();
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.tags = new ArrayList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((TagViewHolder) holder, position);
    }
}
