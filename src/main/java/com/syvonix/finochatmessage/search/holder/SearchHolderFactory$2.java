package com.syvonix.finochatmessage.search.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

/**
 * Function reference to the UrlViewHolder(View) constructor, used for view type 2.
 */
final class SearchHolderFactory$2 extends FunctionReference implements Function1 {
   public static final SearchHolderFactory$2 INSTANCE = new SearchHolderFactory$2();

   @Override
   public final String getName() {
      return "<init>";
   }

   @Override
   public final KDeclarationContainer getOwner() {
      return Reflection.getOrCreateKotlinClass(UrlViewHolder.class);
   }

   @Override
   public final String getSignature() {
      return "<init>(Landroid/view/View;)V";
   }

   SearchHolderFactory$2() {
      super(1);
   }

   @Override
   public Object invoke(Object view) {
      return this.create((View)view);
   }

   /**
    * Each call builds a new UrlViewHolder around the given inflated view.
    */
   @NotNull
   public final UrlViewHolder create(@NotNull View p1) {
      Intrinsics.checkParameterIsNotNull(p1, "p1");
      return new UrlViewHolder(p1);
   }
}
