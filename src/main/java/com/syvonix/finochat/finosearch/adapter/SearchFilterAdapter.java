/*
 * Shows search filters four to a row, picking one of four cell layouts from each item's place in
 * its row. getItemViewType turns a position into a code, createHolder turns that code into a
 * layout, and FilterViewHolder binds the SearchFilter. setFilters replaces the whole list, treats
 * null as empty and refreshes every row. Companion is an empty holder with a private constructor.
 */
package com.syvonix.finochat.finosearch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.viewholder.FilterViewHolder;
import com.syvonix.finochat.finosearch.model.SearchFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchFilterAdapter extends RecyclerView.Adapter {
    public static final SearchFilterAdapterCompanion Companion = new SearchFilterAdapterCompanion();
    private final LayoutInflater inflater;
    private ArrayList<SearchFilter> filters;
    @NotNull
    private final Context context;

    public SearchFilterAdapter(@NotNull Context context) {
        super();
        this.context = context;
        this.filters = new ArrayList();
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return this.filters.size();
    }

    @NotNull
    public FilterViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
        int layoutId;
        // The codes come from getItemViewType. Any other value leaves the layout id at 0, which is
        // not a layout resource.
        switch(viewType) {
            case 100:
                layoutId = R.layout.finosearch_item_search_filter_start;
                break;
            case 200:
                layoutId = R.layout.finosearch_item_search_filter_end;
                break;
            case 300:
                layoutId = R.layout.finosearch_item_search_filter_middle;
                break;
            case 400:
                layoutId = R.layout.finosearch_item_search_filter_last;
                break;
            default:
                layoutId = 0;
        }

        View view = this.inflater.inflate(layoutId, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.onBindViewHolder((FilterViewHolder)holder, position);
    }

    public void onBindViewHolder(@NotNull FilterViewHolder holder, int position) {
        // This guard skips binding when the list is empty, so get is never called on an empty
        // list.
        if (this.filters.isEmpty()) {
            return;
        }

        Object filter = this.filters.get(position);
        holder.bind((SearchFilter)filter);
    }

    public final void setFilters(@Nullable List<SearchFilter> list) {
        this.filters.clear();
        // A null argument becomes an empty list, which leaves the grid blank instead of failing.
        this.filters.addAll((Collection)(list != null ? list : CollectionsKt.emptyList()));
        this.notifyDataSetChanged();
    }

    // Filters sit four to a row; the type picks the cell layout from the place in the row.
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The checks run in order, so the earlier ones win. With 6 filters the codes are 0:100,
        // 1:300, 2:300, 3:200, 4:100, 5:400. A last item at a row start or row end keeps 100 or
        // 200; with 5 filters, position 4 gets 100, not 400.
        if (position % 4 == 0) {
            viewType = 100;
        } else if ((position + 1) % 4 == 0) {
            viewType = 200;
        } else if (position == this.filters.size() - 1) {
            viewType = 400;
        } else {
            viewType = 300;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    public static final class SearchFilterAdapterCompanion {
        private SearchFilterAdapterCompanion() {
        }
    }
}
