/*
 * Concrete conversation adapter over the raw BaseConversationAdapter type. It reports an item
 * count of zero, so a RecyclerView using it lays out no rows and calls neither of its view holder
 * methods.
 */
package com.syvonix.finochat.conversation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syvonix.finochat.conversation.roomlist.BaseViewHolder;
import com.syvonix.finochat.conversation.model.ConversationItemModel;

import java.util.List;

import kotlin.NotImplementedError;

import org.jetbrains.annotations.NotNull;

public class ConversationAdapter2 extends BaseConversationAdapter {
    @NotNull
    public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        throw new NotImplementedError();
    }

    public void onBindViewHolder(@NotNull BaseViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public void setCallback(@NotNull ItemActionListener callback) {
    }

    public void setModels(@NotNull List<? extends ConversationItemModel> models) {
    }

    // Adapter callbacks forwarded to the typed holder methods
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The raw superclass erases the holder type to RecyclerView.ViewHolder, so this cast
        // throws ClassCastException for a holder that is not a BaseViewHolder.
        onBindViewHolder((BaseViewHolder) holder, position);
    }
}
