/*
 * Singleton function reference to the SimpleViewHolder constructor, used as the holder function
 * when a type is registered with only a layout resource. invoke casts its argument to View and
 * builds the holder. getName, getOwner and getSignature describe the referenced constructor to
 * Kotlin reflection.
 */
package com.syvonix.finochat.modules.base;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class HolderCreator extends FunctionReference implements Function1 {
   public static final HolderCreator INSTANCE = new HolderCreator();

   HolderCreator() {
      super(1);
   }

   @NotNull
   public final MultiTypeAdapter.SimpleViewHolder create(@NotNull View p1) {
      Intrinsics.checkParameterIsNotNull(p1, "p1");
      return new MultiTypeAdapter.SimpleViewHolder(p1);
   }

   @Override
   public final String getName() {
      return "<init>";
   }

   @Override
   public final KDeclarationContainer getOwner() {
      return Reflection.getOrCreateKotlinClass(MultiTypeAdapter.SimpleViewHolder.class);
   }

   @Override
   public final String getSignature() {
      // JVM descriptor of a constructor that takes one View and returns nothing; it must stay in
      // step with create.
      return "<init>(Landroid/view/View;)V";
   }

   @Override
   public Object invoke(Object view) {
      return create((View) view);
   }
}
