/*
 * Shows the avatars of selected users in a RecyclerView, one row per user id string. addUser and
 * removeUser change single positions and announce exactly those positions. setUsers and clear
 * replace or empty the list in bulk. getSelectedUsers returns the live list itself.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.tagselector.holder.AvatarViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SelectedUsersAdapter extends RecyclerView.Adapter {
   /**
    * Insertion order is the display order. addUser keeps ids unique, but setUsers adds without
    * checking for duplicates.
    */
   private ArrayList<String> selectedUsers;
   private final LayoutInflater inflater;
   
   @Override
   public int getItemCount() {
      return this.selectedUsers.size();
   }
   
   @NotNull
   public AvatarViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      LayoutInflater layoutInflater = this.inflater;
      int layoutId = R.layout.fc_item_room_detail_avatar;
      View view = layoutInflater.inflate(layoutId, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "view");
      return new AvatarViewHolder(view);
   }
   
   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindHolder((AvatarViewHolder)holder, position);
   }
   
   public void bindHolder(@NotNull AvatarViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      Object userId = this.selectedUsers.get(position);
      Intrinsics.checkExpressionValueIsNotNull(userId, "mSelectedUsers[position]");
      holder.loadAvatar((String)userId);
   }
   
   public final void addUser(@NotNull String userId) {
      Intrinsics.checkParameterIsNotNull(userId, "userId");
      // A repeated id is ignored; a new one is appended and announced at the last index, for
      // example 2 when the list grows to size 3.
      if (!this.selectedUsers.contains(userId)) {
         this.selectedUsers.add(userId);
         this.notifyItemInserted(this.selectedUsers.size() - 1);
      }
      
   }
   
   @NotNull
   public final ArrayList<String> getSelectedUsers() {
      return this.selectedUsers;
   }
   
   /**
    * With clear false the users are appended to the current list; with true they replace it.
    * Either way the whole set is refreshed.
    */
   public final void setUsers(@NotNull List<String> users, boolean clear) {
      Intrinsics.checkParameterIsNotNull(users, "list");
      if (clear) {
         this.selectedUsers.clear();
      }
      
      this.selectedUsers.addAll((Collection)users);
      this.notifyDataSetChanged();
   }
   
   public SelectedUsersAdapter(@NotNull Activity activity) {
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      LayoutInflater layoutInflater = LayoutInflater.from((Context)activity);
      Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "LayoutInflater.from(activity)");
      this.inflater = layoutInflater;
      this.selectedUsers = new ArrayList<>();
   }
   
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return (RecyclerView.ViewHolder)this.createHolder(parent, viewType);
   }
   
   public final int getSelectedCount() {
      return this.selectedUsers.size();
   }

   public final void clear() {
      // The removed range is announced before clearing, because afterwards size() would be 0 and
      // the notification would cover no rows.
      this.notifyItemRangeRemoved(0, this.selectedUsers.size());
      this.selectedUsers.clear();
   }
   
   public final void removeUser(@NotNull String userId) {
      Intrinsics.checkParameterIsNotNull(userId, "userId");
      // indexOf finds the first match, so only one entry is removed; an unknown id changes
      // nothing.
      int index = this.selectedUsers.indexOf(userId);
      if (index != -1) {
         this.selectedUsers.remove(index);
         this.notifyItemRemoved(index);
      }
      
   }
}
