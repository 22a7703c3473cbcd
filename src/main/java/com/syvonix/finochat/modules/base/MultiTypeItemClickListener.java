package com.syvonix.finochat.modules.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.jvm.functions.Function3;

/**
 * Looks up the item at click time, not when bound, so moved items report current data.
 */
final class MultiTypeItemClickListener implements View.OnClickListener {
   final Function3 clickHandler;
   final RecyclerView.ViewHolder holder;
   final MultiTypeAdapter adapter;
   final int viewType;

   MultiTypeItemClickListener(Function3 clickHandler, RecyclerView.ViewHolder holder, MultiTypeAdapter adapter, int viewType) {
      this.clickHandler = clickHandler;
      this.holder = holder;
      this.adapter = adapter;
      this.viewType = viewType;
   }

   @Override
   public final void onClick(View view) {
      Function3 handler = this.clickHandler;
      RecyclerView.ViewHolder viewHolder = this.holder;
      // getAdapterPosition may be -1 when the holder is being removed; such clicks are
      // ignored.
      int position = this.holder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
         return;
      }
      Object item = MultiTypeAdapter.itemsOf(this.adapter).get(position);
      handler.invoke(viewHolder, item, position);
   }
}
