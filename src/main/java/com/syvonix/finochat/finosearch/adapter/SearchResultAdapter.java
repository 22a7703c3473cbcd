/*
 * Shows mixed search items, handing view types, holder creation and binding to a
 * SearchResultFactory built from the context. setResults replaces the list and refreshes every
 * row. Each step passes the factory the item, or the whole list plus a position, so the factory
 * decides how each SearchItem is drawn.
 */
package com.syvonix.finochat.finosearch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syvonix.finochat.finosearch.adapter.viewholder.SearchResultFactory;
import com.syvonix.finochat.finosearch.viewholder.SearchResultViewHolder;
import com.syvonix.finochat.finosearch.model.SearchItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchResultAdapter extends RecyclerView.Adapter {
    @NotNull
    private final Context context;
    private ArrayList<SearchItem> results;
    private SearchResultFactory resultFactory;

    public SearchResultAdapter(@NotNull Context context) {
        super();
        this.context = context;
        this.results = new ArrayList();
        this.resultFactory = new SearchResultFactory(this.context);
    }

    @Override
    public int getItemCount() {
        return this.results.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id follows a slot in the list, not the item that
        // fills it.
        return (long)position;
    }

    @NotNull
    public SearchResultViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
        // viewType is the factory's code from getItemViewType, so creating and typing holders both
        // rely on the same factory.
        return this.resultFactory.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.onBindViewHolder((SearchResultViewHolder)holder, position);
    }

    public void onBindViewHolder(@NotNull SearchResultViewHolder holder, int position) {
        if (this.results.isEmpty()) {
            return;
        }

        // The whole list and the position go to the factory, which picks out the item to bind.
        this.resultFactory.onBindViewHolder(holder, (List)this.results, position);
    }

    public final void setResults(@Nullable List<? extends SearchItem> list) {
        this.results.clear();
        Collection collection = (Collection)list;
        boolean isEmpty;
        // A null or empty list leaves the results empty. The notify still runs, so earlier rows
        // are removed.
        if (collection != null && !collection.isEmpty()) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (!isEmpty) {
            this.results.addAll((Collection)list);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (!this.results.isEmpty()) {
            SearchResultFactory factory = this.resultFactory;
            Object item = this.results.get(position);
            viewType = factory.getViewType((SearchItem)item);
        } else {
            // -1 is returned only for an empty list, where the item count is zero.
            viewType = -1;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
}
