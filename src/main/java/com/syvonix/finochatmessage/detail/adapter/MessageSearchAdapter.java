/*
 * Lists message search hits in a RecyclerView, one Event per row, each bound by MessageViewHolder.
 * Callers replace the list with setMessages and add more with appendMessages, and each path sends
 * the narrowest change notice it can.
 */
package com.syvonix.finochatmessage.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.detail.viewholder.MessageViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

public final class MessageSearchAdapter extends RecyclerView.Adapter {

    @NotNull
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The adapter's own list of hits: input lists are copied into it, never kept.
     */
    private final ArrayList<Event> messages;

    public MessageSearchAdapter(@NotNull Context context) {
        this.context = context;
        messages = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NotNull
    public MessageViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.fc_item_room_member_messages_searching,
                parent, false);
        return new MessageViewHolder(v);
    }

    public void bindHolder(@NotNull MessageViewHolder holder, int position) {
        holder.bind(messages.get(position));
    }

    /**
     * 设置搜索结果
     *
     * @param results 搜索结果
     */
    public final void setMessages(@Nullable List<? extends Event> results) {
        // A null or empty result clears the rows and reports the removal using the size taken
        // before clearing, so 8 rows gives notifyItemRangeRemoved(0, 8). Otherwise the list is
        // replaced and every row is redrawn.
        if (results == null || results.isEmpty()) {
            int size = messages.size();
            messages.clear();
            notifyItemRangeRemoved(0, size);
        } else {
            messages.clear();
            messages.addAll(results);
            notifyDataSetChanged();
        }
    }

    /**
     * 追加搜索结果
     *
     * @param results 搜索结果
     */
    public final void appendMessages(@Nullable List<? extends Event> results) {
        // Null is ignored. Otherwise new hits go after the current ones and only that range is
        // reported, so 20 rows plus 10 gives notifyItemRangeInserted(20, 10).
        if (results == null) {
            return;
        }

        int start = messages.size();
        messages.addAll(results);
        notifyItemRangeInserted(start, results.size());
    }
}
