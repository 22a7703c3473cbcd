/*
 * Shows a list of DetailItem rows in a RecyclerView, where each row is inflated from one layout
 * and filled by DetailViewHolder.bind. The list stays null, and the view empty, until setItems
 * receives a non-empty list.
 */
package com.syvonix.finochat.mine.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.mine.R;
import com.syvonix.finochat.mine.model.DetailItem;
import com.syvonix.finochat.mine.model.DetailViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PersonalDetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {

    private final LayoutInflater inflater;
    private List<DetailItem> items;

    public PersonalDetailAdapter(@NotNull Activity mActivity) {
        super();
        inflater = mActivity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        List<DetailItem> items = this.items;
        return items != null ? items.size() : 0;
    }

    @NotNull
    public DetailViewHolder createItemViewHolder(@NotNull ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.fc_item_personal_detail, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        bindDetail(holder, position);
    }

    /**
     * RecyclerView only asks for positions below getItemCount, which is 0 while items is null, so
     * items is set whenever this runs.
     */
    public void bindDetail(@NotNull DetailViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public final void setItems(@Nullable List<DetailItem> items) {
        // A null or empty list is ignored, and the previous rows stay on screen.
        if (items != null && !items.isEmpty()) {
            this.items = items;
            // The new list may be longer or shorter than the old one, so the whole data set is
            // announced as changed.
            notifyDataSetChanged();
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createItemViewHolder(parent, position);
    }

}
