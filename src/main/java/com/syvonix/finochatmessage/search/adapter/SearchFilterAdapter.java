/*
 * Shows search filters in a RecyclerView, inflating one layout per row into a FilterViewHolder.
 * Each holder gets this adapter as its FilterClickListener. onFilterClick passes the filter type
 * on to the FilterSelectedListener, if one is set. setFilters replaces the whole list and redraws
 * it. roomId is handed to every bind so that holders can open screens for that room.
 */
package com.syvonix.finochatmessage.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.search.holder.FilterViewHolder;
import com.syvonix.finochatmessage.search.model.SearchFilter;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchFilterAdapter extends RecyclerView.Adapter implements FilterViewHolder.FilterClickListener {
   private final LayoutInflater inflater;
   private FilterSelectedListener listener;
   /**
    * This is the adapter's own list: setFilters copies elements into it, so later changes to the
    * caller's list do not reach the adapter.
    */
   private ArrayList<SearchFilter> filters;
   @NotNull
   private final Context context;
   @Nullable
   private final String roomId;

   @NotNull
   public FilterViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      View v = this.inflater.inflate(R.layout.finochatmessage_item_search_filter, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(v, "v");
      FilterViewHolder holder = new FilterViewHolder(v);
      // Registering the adapter here routes each holder's click into onFilterClick.
      holder.setListener((FilterViewHolder.FilterClickListener)this);
      return holder;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindItem((FilterViewHolder)holder, position);
   }

   public void bindItem(@NotNull FilterViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      // position indexes filters directly; binding is skipped when the list is empty.
      if(!((Collection)this.filters).isEmpty()) {
         Object filter = this.filters.get(position);
         Intrinsics.checkExpressionValueIsNotNull(filter, "filters[position]");
         holder.bind((SearchFilter)filter, this.roomId);
      }

   }

   public final void setListener(@NotNull FilterSelectedListener l) {
      Intrinsics.checkParameterIsNotNull(l, "l");
      this.listener = l;
   }

   @Override
   public void onFilterClick(@NotNull String filterType) {
      Intrinsics.checkParameterIsNotNull(filterType, "filterType");
      // Until setListener is called, clicks that reach this method are dropped.
      FilterSelectedListener selectedListener = this.listener;
      if(selectedListener != null) {
         selectedListener.onFilterSelected(filterType);
      }

   }

   public final void setFilters(@Nullable List<SearchFilter> filters) {
      // The list is cleared before the null check, so setFilters(null) leaves the adapter empty
      // instead of keeping the old filters.
      this.filters.clear();
      if(filters != null) {
         this.filters.addAll((Collection)filters);
      }

      // A full refresh is used because any row may have changed.
      super.notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.filters.size();
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return (RecyclerView.ViewHolder)this.createHolder(parent, viewType);
   }

   public SearchFilterAdapter(@NotNull Context context, @Nullable String roomId) {
      super();
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.context = context;
      this.roomId = roomId;
      this.filters = new ArrayList<>();
      this.inflater = LayoutInflater.from(this.context);
   }

   public interface FilterSelectedListener {
      void onFilterSelected(@NotNull String filterType);
   }
}
