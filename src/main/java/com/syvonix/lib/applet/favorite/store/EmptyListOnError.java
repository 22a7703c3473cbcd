package com.syvonix.lib.applet.favorite.store;

import com.syvonix.lib.applet.db.entity.FinApplet;

import d.b.CollectionsKt;
import d.g.b.Intrinsics;

import io.b.d.Function;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class EmptyListOnError<T, R> implements Function {
   public static final EmptyListOnError INSTANCE = new EmptyListOnError();

   @NotNull
   public final List<FinApplet> emptyListOnError(@NotNull Throwable it) {
      Intrinsics.b(it, "it");
      return CollectionsKt.a();
   }

   @Override
   public Object apply(Object o) {
      return emptyListOnError((Throwable)o);
   }
}
