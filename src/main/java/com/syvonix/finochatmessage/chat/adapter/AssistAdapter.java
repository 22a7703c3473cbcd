/*
 * Shows the assist items of one ConvoMessage as a list of clickable titles. bindMessage stores the
 * message, copies the items out of its AssistLayout params and refreshes the list. Each bind puts
 * an item's title in the row's text view and sets a click that passes the stored message and that
 * item to the listener. Until bindMessage supplies items, the list is empty and nothing can be
 * clicked.
 */
package com.syvonix.finochatmessage.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.model.convo.assist.AssistItem;
import com.syvonix.finochatmessage.model.convo.assist.AssistLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage;

import java.util.ArrayList;
import java.util.List;

public class AssistAdapter extends RecyclerView.Adapter {

    /**
     * Set by bindMessage and handed back with every click, so every row reports the same message.
     */
    private ConvoMessage message;

    public interface OnAssistItemClickListener {
        void onAssistItemClick(ConvoMessage action, AssistItem item);
    }

    private List<AssistItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private OnAssistItemClickListener listener;

    public AssistAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public AssistAdapter setListener(OnAssistItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AssistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_convo_assist, parent, false);
        return new AssistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AssistViewHolder assistViewHolder = (AssistViewHolder) holder;
        bindAssistItem(assistViewHolder, position);
    }

    public void bindAssistItem(AssistViewHolder holder, int position) {
        AssistItem assistItem = items.get(position);
        holder.textView.setText(assistItem.title);
        // The lambda captures this position's item, and rebinding a recycled view replaces the
        // listener, so a click reports the item last bound to that view.
        holder.itemView.setOnClickListener((v) -> onItemClick(assistItem, v));
    }

    private void onItemClick(AssistItem item, View v) {
        // With no listener set, clicks are silently ignored.
        if (listener != null) {
            listener.onAssistItemClick(message, item);
        }
    }

    public void bindMessage(ConvoMessage message) {
        this.message = message;
        // Assumes the message's layout is an AssistLayout; any other layout type fails this cast
        // with a ClassCastException.
        AssistLayout layout = (AssistLayout) message.layout;
        // A null or empty item list returns here, after message has been replaced but before the
        // old items are cleared, so the rows already shown stay in place.
        if (layout.params.items == null || layout.params.items.isEmpty()) {
            return;
        }
        items.clear();
        items.addAll(layout.params.items);
        this.notifyDataSetChanged();
    }

    static class AssistViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public AssistViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.convo_assist_text);
        }
    }
}
