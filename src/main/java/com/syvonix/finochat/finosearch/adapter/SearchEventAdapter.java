/*
 * Lists message search hits in a RecyclerView, with every row inflated from one text layout into a
 * MessageViewHolder. setEvents replaces the list, appendEvents adds a page at the end and
 * clearEvents empties it. Each Event is wrapped in a SearchEventResult built with the adapter's
 * context before it is stored. The latest keyword is kept on each set or append, and each change
 * sends the narrowest matching RecyclerView notification.
 */
package com.syvonix.finochat.finosearch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.viewholder.MessageViewHolder;
import com.syvonix.finochat.finosearch.model.SearchEventResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;

public final class SearchEventAdapter extends RecyclerView.Adapter {
    private String keyword;
    private final ArrayList<SearchEventResult> items;
    private final LayoutInflater inflater;
    @NotNull
    private final Context context;

    public SearchEventAdapter(@NotNull Context context) {
        super();
        this.context = context;
        this.items = new ArrayList();
        this.keyword = "";
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NotNull
    public MessageViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.finosearch_item_search_result_text, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders here and it always
        // returns a MessageViewHolder.
        this.onBindViewHolder((MessageViewHolder)holder, position);
    }

    public void onBindViewHolder(@NotNull MessageViewHolder holder, int position) {
        Object item = this.items.get(position);
        holder.bind((SearchEventResult) item);
    }

    public final void setEvents(@NotNull List<? extends Event> results, @NotNull String key) {
        this.keyword = key;
        // Clearing first keeps earlier results from staying on screen. The later
        // notifyDataSetChanged redraws every row because old and new positions do not line up.
        this.items.clear();

        for (Event event : results) {
            this.items.add(new SearchEventResult(event, this.context));
        }

        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    public final void clearEvents() {
        // The size is read before clearing so the removal covers every old row; with 5 rows this
        // sends notifyItemRangeRemoved(0, 5).
        int count = this.items.size();
        this.items.clear();
        this.notifyItemRangeRemoved(0, count);
    }

    public final void appendEvents(@NotNull List<? extends Event> results, @NotNull String key) {
        this.keyword = key;
        // The old size is the index of the first new row. With 20 rows and a page of 10 results,
        // this sends notifyItemRangeInserted(20, 10).
        int start = this.items.size();

        for (Event event : results) {
            this.items.add(new SearchEventResult(event, this.context));
        }

        this.notifyItemRangeInserted(start, results.size());
    }
}
