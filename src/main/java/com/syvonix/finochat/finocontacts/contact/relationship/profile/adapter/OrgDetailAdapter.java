/*
 * Feeds DetailItem rows into a RecyclerView, creating a DetailViewHolder per row with the hosting
 * activity, which the holder uses to launch and finish screens. The item list is null until
 * setItems receives a non-empty list, and getItemCount reports 0 until then.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.holder.DetailItem;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.holder.DetailViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OrgDetailAdapter extends RecyclerView.Adapter {
   private final LayoutInflater inflater;
   private final Activity mActivity;
   /**
    * Holds the caller's list reference without copying it.
    */
   private List<DetailItem> items;

   @Override
   public final int getItemCount() {
      List<DetailItem> currentItems = this.items;
      // Treats a missing list as empty so the view can be attached before any data arrives.
      return currentItems != null ? currentItems.size() : 0;
   }

   @NotNull
   public DetailViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
      View view = this.inflater.inflate(R.layout.finocontacts_item_org_personal_detail, parent, false);
      Activity activity = this.mActivity;
      return new DetailViewHolder(activity, view);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindHolder((DetailViewHolder)holder, position);
   }

   public void bindHolder(@NotNull DetailViewHolder holder, int position) {
      holder.bind(this.items.get(position));
   }

   public final void setItems(@Nullable List<DetailItem> list) {
      // Null or empty input is ignored and the previous items are kept; otherwise the reference is
      // swapped and the whole range is announced as inserted, e.g. 4 items give
      // notifyItemRangeInserted(0, 4).
      if (list != null && !list.isEmpty()) {
         this.items = list;
         this.notifyItemRangeInserted(0, this.items.size());
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createHolder(parent, viewType);
   }

   public OrgDetailAdapter(@NotNull Activity mActivity) {
      super();
      this.mActivity = mActivity;
      this.inflater = this.mActivity.getLayoutInflater();
   }
}
