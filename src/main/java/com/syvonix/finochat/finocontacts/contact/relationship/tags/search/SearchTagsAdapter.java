/*
 * Feeds a RecyclerView with tag names from a search and renders each as a TagViewHolder. setData
 * replaces the whole list and the keyword together. Each bind hands the holder its name, the
 * keyword to highlight and whether it is the last row. Clicks reach the hosting activity only when
 * that activity implements ItemClickListener.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.tags.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.relationship.tags.search.holder.TagViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SearchTagsAdapter extends RecyclerView.Adapter {

    private final Activity activity;

    private final ArrayList<CharSequence> items = new ArrayList<>();

    private String keyWord = "";

    public SearchTagsAdapter(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NotNull
    public TagViewHolder createHolder(@NotNull ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches the inflated row itself.
        View v = this.activity.getLayoutInflater().inflate(R.layout.finocontacts_items_activity_tags_search, viewGroup, false);
        ItemClickListener listener = null;
        // When the activity does not implement the interface the listener stays null and the
        // holder ignores row clicks.
        if (this.activity instanceof ItemClickListener) {
            listener = ((ItemClickListener) this.activity);
        }

        Object sharedHighlighter = TagViewHolder.highlighter;
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return new TagViewHolder(v, (ItemClickListener) listener);
    }

    public void bindHolder(@NotNull TagViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Object item = this.items.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "mList[position]");
        // Only the final position gets true, so the holder hides the divider under the last row;
        // with three items only position 2 does.
        holder.bind((CharSequence) item, position == this.items.size() - 1, this.keyWord);
    }

    public final void setData(@NotNull List<? extends CharSequence> result, @NotNull String keyWord) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        Intrinsics.checkParameterIsNotNull(keyWord, "keyWord");
        this.items.clear();
        this.items.addAll(result);
        this.keyWord = keyWord;
        // A full refresh, since both the list and the keyword may have changed at once.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TagViewHolder instances.
        this.bindHolder((TagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
