/*
 * Shows text search results for one room, with each row bound by MessageViewHolder2 together with
 * the search keyword. The RoomState given at construction goes to every holder. The keyword is one
 * value shared by all rows and is replaced on each set or append.
 */
package com.syvonix.finochatmessage.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.detail.viewholder.MessageViewHolder2;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;

public final class SearchResultsAdapter extends RecyclerView.Adapter {

    private final ArrayList<Event> results;
    private final LayoutInflater inflater;
    @NotNull
    private final RoomState roomState;
    /**
     * Starts as an empty string, not null, until setResults or appendResults supplies one.
     */
    private String keyword;

    public SearchResultsAdapter(@NotNull Context context, @NotNull RoomState roomState) {
        this.roomState = roomState;
        results = new ArrayList<>();
        keyword = "";

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MessageViewHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NotNull
    public MessageViewHolder2 createHolder(@NotNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.fc_item_room_search_text, parent, false);
        return new MessageViewHolder2(v, roomState);
    }

    public void bindHolder(@NotNull MessageViewHolder2 holder, int position) {
        holder.bind(results.get(position), keyword);
    }

    /**
     * 设置搜索结果
     *
     * @param results 搜索结果
     * @param key     关键字
     */
    public final void setResults(@NotNull List<? extends Event> results, @NotNull String key) {
        // A full redraw follows, so every row is rebound with the new keyword.
        keyword = key;
        this.results.clear();
        this.results.addAll(results);
        notifyDataSetChanged();
    }

    /**
     * 清空搜索结果
     */
    public final void clearResults() {
        // The size is taken before clearing so the removal notice covers the old rows, so 12 rows
        // gives notifyItemRangeRemoved(0, 12). The keyword is left unchanged.
        int size = results.size();
        results.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * 追加搜索结果
     *
     * @param key     关键字
     * @param results 搜索结果
     */
    public final void appendResults(@NotNull String key, @NotNull List<? extends Event> results) {
        // The start is read before adding so the insert notice begins at the old end. Rows already
        // shown are not notified, so they pick up the new keyword only when they are rebound.
        int start = this.results.size();
        keyword = key;
        this.results.addAll(results);
        notifyItemRangeInserted(start, results.size());
    }
}
