package com.syvonix.finochat.modules.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import d.g.a.b_2;
import d.g.b.l;
import d.g.b.m;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the item view from the parent, then wraps it with the holder function.
 */
final class HolderFactory extends m implements d.g.a.m {
   final b_2 $holder;
   final b_2 $itemView;

   HolderFactory(b_2 holder, b_2 itemView) {
      super(2);
      this.$holder = holder;
      this.$itemView = itemView;
   }

   @NotNull
   public final RecyclerView.w create(@NotNull ViewGroup parent, int viewType) {
      l.b(parent, "parent");
      // The viewType argument is ignored; each factory is already stored per type.
      return (RecyclerView.w)this.$holder.invoke(this.$itemView.invoke(parent));
   }

   @Override
   public Object a(Object parent, Object viewType) {
      return create((ViewGroup) parent, ((Number) viewType).intValue());
   }
}
