package com.syvonix.finochatmessage.search.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

/**
 * Function reference to the FileViewHolder(View) constructor, used for view type 1.
 */
final class SearchHolderFactory$1 extends FunctionReference implements Function1 {
   public static final SearchHolderFactory$1 INSTANCE = new SearchHolderFactory$1();

   @Override
   public final KDeclarationContainer getOwner() {
      return Reflection.getOrCreateKotlinClass(FileViewHolder.class);
   }

   @Override
   public final String getSignature() {
      return "<init>(Landroid/view/View;)V";
   }

   @Override
   public final String getName() {
      return "<init>";
   }

   /**
    * Each call builds a new FileViewHolder around the given inflated view.
    */
   @NotNull
   public final FileViewHolder create(@NotNull View p1) {
      Intrinsics.checkParameterIsNotNull(p1, "p1");
      return new FileViewHolder(p1);
   }

   SearchHolderFactory$1() {
      super(1);
   }

   @Override
   public Object invoke(Object view) {
      return this.create((View)view);
   }
}
