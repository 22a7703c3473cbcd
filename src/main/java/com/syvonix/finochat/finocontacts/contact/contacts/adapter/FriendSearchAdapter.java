/*
 * RecyclerView adapter showing FriendAdding search results, one inflated row per entry. It keeps
 * its own list: setFriends copies the given entries in and redraws every row, and clearFriends
 * empties it with a range-removal notice. The overridden create and bind callbacks delegate to
 * typed helpers, which inflate rows with the activity's inflater and hand each FriendAdding to its
 * FriendAddingViewHolder.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.holder.FriendAddingViewHolder;
import com.syvonix.finochat.model.contact.FriendAdding;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FriendSearchAdapter extends RecyclerView.Adapter {

    @NotNull private final Activity activity;
    private List<FriendAdding> friends;

    public FriendSearchAdapter(@NotNull Activity activity) {
        super();
        this.activity = activity;
        this.friends = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.friends.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter sees comes from createItemHolder.
        this.bindHolder((FriendAddingViewHolder) holder, position);
    }

    @NotNull
    public FriendAddingViewHolder createItemHolder(@NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can attach the row itself while the parent's
        // layout params still apply.
        View view = this.activity.getLayoutInflater().inflate(R.layout.finocontacts_item_add_friend_search, parent, false);
        return new FriendAddingViewHolder(view);
    }

    public void bindHolder(@NotNull FriendAddingViewHolder holder, int position) {
        holder.bind(this.friends.get(position));
    }

    public final void setFriends(@NotNull List<FriendAdding> list) {
        // Clearing before addAll replaces the entries instead of appending, and later changes to
        // the caller's list do not reach this adapter.
        this.friends.clear();
        this.friends.addAll(list);
        this.notifyDataSetChanged();
    }

    public final void clearFriends() {
        // The size is taken before clearing so the removal notice covers the rows that were shown;
        // an empty list notifies a zero-length range.
        int size = this.friends.size();
        this.friends.clear();
        this.notifyItemRangeRemoved(0, size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemHolder(parent, viewType);
    }
}
