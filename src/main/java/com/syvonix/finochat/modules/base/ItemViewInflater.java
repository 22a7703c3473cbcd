package com.syvonix.finochat.modules.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import d.g.a.b_2;
import d.g.b.l;
import d.g.b.m;

import org.jetbrains.annotations.NotNull;

/**
 * Inflates the layout resource into the parent without attaching, so RecyclerView can add it
 * itself.
 */
final class ItemViewInflater extends m implements b_2 {
   final int itemRes;

   ItemViewInflater(int itemRes) {
      super(1);
      this.itemRes = itemRes;
   }

   @NotNull
   public final View inflate(@NotNull ViewGroup parent) {
      l.b(parent, "parent");
      // attachToRoot false keeps the parent's layout params but leaves adding the view to
      // RecyclerView.
      View view = LayoutInflater.from(parent.getContext()).inflate(this.itemRes, parent, false);
      l.a(view, "LayoutInflater.from(pare…e(itemRes, parent, false)");
      return view;
   }

   @Override
   public Object invoke(Object parent) {
      return inflate((ViewGroup) parent);
   }
}
