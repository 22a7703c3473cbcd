/*
 * onErrorReturn function for fetchFavoritesOrEmpty that turns any failure of the favorites request
 * into an empty list, so that Single succeeds instead of erroring.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class EmptyListOnError<T, R> implements Function {
   public static final EmptyListOnError INSTANCE = new EmptyListOnError();

   @NotNull
   public final List<FinApplet> emptyListOnError(@NotNull Throwable it) {
      // Throws on a null throwable; its content is otherwise unused.
      Intrinsics.checkParameterIsNotNull(it, "it");
      return CollectionsKt.emptyList();
   }

   @Override
   public Object apply(Object o) {
      return emptyListOnError((Throwable)o);
   }
}
