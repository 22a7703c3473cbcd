package com.syvonix.finochat.netdisk.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter;
import com.syvonix.finochat.netdisk.search.ui.holder.FileSearchViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * File type filters of the search home; a tap reports the chosen filter.
 */
public final class FilterAdapter extends RecyclerView.Adapter<FileSearchViewHolder> {
    private final LayoutInflater inflater;
    private final List<FileTypeFilter> filters = new ArrayList<>();
    private OnItemClickListener listener;

    public FilterAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<FileTypeFilter> data) {
        filters.clear();
        if (data != null) {
            filters.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FileSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileSearchViewHolder holder = new FileSearchViewHolder(inflater.inflate(R.layout.fc_item_file_search_filter, parent, false));
        holder.setListener(filter -> {
            if (listener != null) {
                listener.onFilterChanged(filter);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FileSearchViewHolder holder, int position) {
        holder.bind(filters.get(position));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public interface OnItemClickListener {
        void onFilterChanged(FileTypeFilter filterType);
    }
}
