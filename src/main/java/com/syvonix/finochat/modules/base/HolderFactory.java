/*
 * Builds a view holder in two steps: the item-view function turns the parent into a View, then the
 * holder function wraps that View. One instance exists per registered view type, which is why
 * create ignores viewType.
 */
package com.syvonix.finochat.modules.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class HolderFactory extends Lambda implements Function2 {
   final Function1 $holder;
   final Function1 $itemView;

   HolderFactory(Function1 holder, Function1 itemView) {
      super(2);
      this.$holder = holder;
      this.$itemView = itemView;
   }

   @NotNull
   public final RecyclerView.ViewHolder create(@NotNull ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      return (RecyclerView.ViewHolder)this.$holder.invoke(this.$itemView.invoke(parent));
   }

   @Override
   public Object invoke(Object parent, Object viewType) {
      // viewType arrives boxed and is unboxed through Number.
      return create((ViewGroup) parent, ((Number) viewType).intValue());
   }
}
