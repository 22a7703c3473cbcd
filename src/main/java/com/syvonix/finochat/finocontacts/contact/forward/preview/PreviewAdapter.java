/*
 * RecyclerView adapter that lists messages for a forward preview. Each row is inflated from one
 * layout and bound with a flag marking the last row. setItems replaces the internal list as a
 * whole, and the framework's create and bind callbacks delegate to the typed createHolder and
 * bindHolder.
 */
package com.syvonix.finochat.finocontacts.contact.forward.preview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class PreviewAdapter extends RecyclerView.Adapter {
    /**
     * Holds its own copy: setItems copies the elements, so later changes to the caller's list are
     * not seen here.
     */
    private final ArrayList<Message> items = new ArrayList<>();
    private final LayoutInflater inflater;

    public PreviewAdapter(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        // The view type is passed along but not used; every row gets the same layout.
        return (MessageViewHolder) this.createHolder(p0, p1);
    }

    @NotNull
    public MessageViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View v = this.inflater.inflate(R.layout.finocontacts_item_batch_forward_preview, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((MessageViewHolder) holder, position);
    }

    public void bindHolder(@NotNull MessageViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Object item = this.items.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "mList[position]");
        // With 3 items, only position 2 is bound with isLast true.
        boolean isLast = position == this.getItemCount() - 1;
        holder.bind((Message) item, isLast);
    }

    /**
     * Does not notify the adapter, so a caller showing a visible list must signal the change
     * itself for rows to redraw.
     */
    public final void setItems(@NotNull List<? extends Message> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.items.clear();
        this.items.addAll(list);
    }
}
