/*
 * Backs a RecyclerView list of friends, each wrapped as a SelectableFriend. loadFriends maps
 * Friend objects to items on a computation thread and delivers them on the main thread. Each item
 * is appended as it arrives, and the insertion is announced once the stream completes. Holders
 * built in createHolder get this adapter as their SelectCallback. Through that callback they ask
 * canSelect and report onDeselected, and both are forwarded to the optional SelectionListener.
 * selectAll and deselectAll flip every item's flag and refresh the rows.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.tagselector.holder.ContactViewHolder;
import com.syvonix.finochat.netdisk.tagselector.holder.SelectableFriend;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactsAdapter extends RecyclerView.Adapter implements ContactViewHolder.SelectCallback {
   
   private final LayoutInflater inflater;
   /**
    * Only the main thread adds to this list, because loadFriends observes on
    * AndroidSchedulers.mainThread().
    */
   private final List<SelectableFriend> items;
   @Nullable
   private ContactsAdapter.SelectionListener listener;
   /**
    * Defaults to true, so canSelect skips the single-selection check unless this is turned off.
    */
   private boolean multiSelectable = true;

   /** With multi-select off, a second friend cannot be selected while one is. */
   public final void setMultiSelectable(boolean multiSelectable) {
      this.multiSelectable = multiSelectable;
   }
   
   public final void setListener(@Nullable ContactsAdapter.SelectionListener listener) {
      this.listener = listener;
   }
   
   @Override
   public int getItemCount() {
      return this.items.size();
   }
   
   /**
    * Returns null, not an empty list, when there are no items. Otherwise it returns each item's
    * Friend in list order; items is a List, so the result is sized to its size.
    */
   @Nullable
   public final List<Friend> getSelectedFriends() {
      if (this.items.isEmpty()) {
         return null;
      } else {
         Iterable friends = (Iterable)this.items;
         Collection result = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(friends, 10)));
         
         Object friend;
         for(Iterator iterator = friends.iterator(); iterator.hasNext(); result.add(friend)) {
            SelectableFriend item = (SelectableFriend)iterator.next();
            friend = item.getFriend();
         }
         
         return (List)result;
      }
   }
   
   public final void selectAll() {
      if (!((Collection)this.items).isEmpty()) {
         Iterator<SelectableFriend> iterator = this.items.iterator();
         
         while(iterator.hasNext()) {
            SelectableFriend selectable = iterator.next();
            selectable.setSelected(true);
         }
         
         // selectAll refreshes the whole data set, while deselectAll below announces a range
         // change over all positions.
         this.notifyDataSetChanged();
      }
      
   }
   
   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindHolder((ContactViewHolder)holder, position);
   }
   
   public final void deselectAll() {
      if (!((Collection)this.items).isEmpty()) {
         Iterator<SelectableFriend> iterator = this.items.iterator();
         
         while(iterator.hasNext()) {
            SelectableFriend selectable = iterator.next();
            selectable.setSelected(false);
         }
         
         this.notifyItemRangeChanged(0, this.items.size());
      }
      
   }
   
   public void bindHolder(@NotNull ContactViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      holder.bind(this.items.get(position));
   }
   
   /**
    * With multi-select off, any item already selected makes this return false. Otherwise the
    * answer comes from the listener's isUserSelected, and false when no listener is set.
    */
   @Override
   public boolean canSelect(@NotNull String userId) {
      Intrinsics.checkParameterIsNotNull(userId, "userId");
      if (!multiSelectable) {
         for (SelectableFriend item : this.items) {
            if (item.isSelected()) {
               return false;
            }
         }
      }
      ContactsAdapter.SelectionListener selectionListener = this.listener;
      return selectionListener != null ? selectionListener.isUserSelected(userId) : false;
   }
   
   @NotNull
   public ContactViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      LayoutInflater layoutInflater = this.inflater;
      int layoutId = R.layout.item_contacts;
      View view = layoutInflater.inflate(layoutId, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "view");
      ContactViewHolder holder = new ContactViewHolder(view);
      // The holder reports back through this adapter's canSelect and onDeselected.
      holder.setCallback(this);
      return holder;
   }
   
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return (RecyclerView.ViewHolder)this.createHolder(parent, viewType);
   }
   
   public final void loadFriends(@NotNull ArrayList<Friend> list, @NotNull ArrayList<String> selected) {
      Intrinsics.checkParameterIsNotNull(list, "list");
      Intrinsics.checkParameterIsNotNull(selected, "selected");
      // The selected ids go into a HashSet, so FriendToItemMapper's per-friend lookup does not
      // scan the list.
      final HashSet set = new HashSet((Collection)selected);
      // Mapping runs on the computation scheduler and each mapped item is appended on the main
      // thread. Errors go to IgnoreErrorConsumer, which drops them, so a failure stops delivery
      // without any notification.
      Observable.fromIterable((Iterable)list).map((Function)(new FriendToItemMapper(set))).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer)(new Consumer() {
         public final void addItem(SelectableFriend it) {
            List<SelectableFriend> friendItems = ContactsAdapter.this.items;
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            friendItems.add(it);
         }
         
         @Override
         public void accept(Object value) {
            this.addItem((SelectableFriend)value);
         }
      }), (Consumer)IgnoreErrorConsumer.INSTANCE, (Action)(new Action() {
         @Override
         public final void run() {
            // Runs only when the stream completes, not after an error. It announces list.size()
            // rows, the number of input friends, starting at position 0.
            ContactsAdapter.this.notifyItemRangeInserted(0, list.size());
         }
      }));
   }
   
   /**
    * Deselection is only forwarded; this adapter keeps no separate selection record here.
    */
   @Override
   public void onDeselected(@NotNull String userId) {
      Intrinsics.checkParameterIsNotNull(userId, "userId");
      ContactsAdapter.SelectionListener selectionListener = this.listener;
      if (selectionListener != null) {
         selectionListener.onUserDeselected(userId);
      }
      
   }
   
   public ContactsAdapter(@NotNull Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "LayoutInflater.from(context)");
      this.inflater = layoutInflater;
      this.items = new ArrayList<>();
   }
   
   public interface SelectionListener {
      boolean isUserSelected(@NotNull String userId);

      void onUserDeselected(@NotNull String userId);
   }
}
