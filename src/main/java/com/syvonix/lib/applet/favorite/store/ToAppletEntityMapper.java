/*
 * Mapping step of findApplet that converts one FinStoreApp into a FinApplet with isFavorite false
 * through the repository's toFinApplet, which keeps the stored category and createdAt of that app
 * id; nothing is saved here.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.finoapplet.finoappletapi.FinStoreApp;
import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class ToAppletEntityMapper<T, R> implements Function<T, R> {
   public static final ToAppletEntityMapper INSTANCE = new ToAppletEntityMapper();

   @NotNull
   public final FinApplet toAppletEntity(@NotNull FinStoreApp finStoreApp) {
      Intrinsics.checkParameterIsNotNull(finStoreApp, "finStoreApp");
      return FavoriteAppletRepositoryImpl.toFinAppletVia(FavoriteAppletRepositoryImpl.INSTANCE, finStoreApp, false);
   }

   @Override
   public Object apply(Object o) {
      return toAppletEntity((FinStoreApp)o);
   }
}
