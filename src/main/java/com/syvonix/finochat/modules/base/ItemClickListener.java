package com.syvonix.finochat.modules.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import d.g.a.q;

/**
 * Looks up the item at click time, not when bound, so moved items report current data.
 */
final class ItemClickListener implements View.OnClickListener {
   final q $clickHandler;
   final RecyclerView.w $holder;
   final MultiTypeAdapter this$0;
   final int $viewType;

   ItemClickListener(q clickHandler, RecyclerView.w holder, MultiTypeAdapter adapter, int viewType) {
      this.$clickHandler = clickHandler;
      this.$holder = holder;
      this.this$0 = adapter;
      this.$viewType = viewType;
   }

   @Override
   public final void onClick(View view) {
      q handler = this.$clickHandler;
      RecyclerView.w viewHolder = this.$holder;
      // getAdapterPosition may be -1 when the holder is being removed, which makes this lookup
      // throw.
      Object item = MultiTypeAdapter.access$getItems$p(this.this$0).get(this.$holder.getAdapterPosition());
      handler.a(viewHolder, item, this.$holder.getAdapterPosition());
   }
}
