/*
 * Backs a RecyclerView list of FriendAdding entries, creating one FriendAddingHolder per row from
 * a single row layout. Each holder gets the adapter's mode and, only when mode is 258, the hosting
 * activity cast to ContactsCallback. onCreateViewHolder and onBindViewHolder only delegate to
 * createHolder and bindHolder, which read the adapter's own item list. setItems replaces that list
 * wholesale, and clearItems empties it while reporting the removed rows.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.group.ContactsCallback;
import com.syvonix.finochat.finocontacts.contact.relationship.adding.holder.FriendAddingHolder;
import com.syvonix.finochat.model.contact.FriendAdding;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FriendAddingAdapter extends RecyclerView.Adapter {
   public static final FriendAddingAdapter.Companion Companion = new FriendAddingAdapter.Companion();
   /**
    * Owned by the adapter: setItems copies the given elements in, so later changes to the caller's
    * list do not reach the rows.
    */
   private final ArrayList<FriendAdding> items;
   private final LayoutInflater inflater;
   private final int mode;
   /**
    * Stays null unless mode is 258, and is passed unchanged to every holder at creation time.
    */
   private ContactsCallback callback;

   @Override
   public final int getItemCount() {
      return this.items.size();
   }

   @NotNull
   public FriendAddingHolder createHolder(@NotNull ViewGroup parent, int viewType) {
      View view = this.inflater.inflate(R.layout.finocontacts_item_add_friend_search, parent, false);
      return new FriendAddingHolder(view, this.mode, this.callback);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindHolder((FriendAddingHolder)holder, position);
   }

   public void bindHolder(@NotNull FriendAddingHolder holder, int position) {
      holder.bind(this.items.get(position));
   }

   /**
    * Clearing before adding replaces rather than appends; with no diff computed, every visible row
    * is redrawn.
    */
   public final void setItems(@NotNull List<FriendAdding> list) {
      this.items.clear();
      this.items.addAll(list);
      this.notifyDataSetChanged();
   }

   public final void clearItems() {
      // The size is taken before clearing so the removal notice covers the rows that existed, e.g.
      // 5 items give notifyItemRangeRemoved(0, 5); an empty list reports a range of 0.
      int oldSize = this.items.size();
      this.items.clear();
      this.notifyItemRangeRemoved(0, oldSize);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createHolder(parent, viewType);
   }

   public FriendAddingAdapter(@NotNull Activity activity, int mode) {
      super();
      this.mode = mode;
      ContactsCallback activityCallback;
      this.items = new ArrayList<>();
      LayoutInflater layoutInflater = LayoutInflater.from(activity);
      this.inflater = layoutInflater;
      // In selection mode (258) the hosting activity supplies the selection state.
      if (this.mode == 258) {
         // The activity must implement ContactsCallback here, or this cast throws
         // ClassCastException.
         activityCallback = (ContactsCallback)activity;
      } else {
         activityCallback = null;
      }

      this.callback = activityCallback;
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
