package com.syvonix.finochat.modules.base;

import android.view.View;

import d.g.a.b_2;
import d.g.b.j;
import d.g.b.l;
import d.g.b.y;

import org.jetbrains.annotations.NotNull;

/**
 * Default holder factory; wraps the view in a plain SimpleViewHolder.
 */
final class HolderCreator extends j implements b_2 {
   public static final HolderCreator INSTANCE = new HolderCreator();

   HolderCreator() {
      super(1);
   }

   @NotNull
   public final MultiTypeAdapter.SimpleViewHolder create(@NotNull View p1) {
      l.b(p1, "p1");
      return new MultiTypeAdapter.SimpleViewHolder(p1);
   }

   @Override
   public final String getName() {
      // The name and signature describe the SimpleViewHolder constructor that this reference
      // stands for.
      return "<init>";
   }

   @Override
   public final d.j.d_2 getOwner() {
      return y.a(MultiTypeAdapter.SimpleViewHolder.class);
   }

   @Override
   public final String getSignature() {
      return "<init>(Landroid/view/View;)V";
   }

   @Override
   public Object invoke(Object view) {
      return create((View) view);
   }
}
