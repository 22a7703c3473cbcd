/*
 * onErrorReturn function for observeApplets: when the remote favorites request or its mapping
 * fails, it ignores the error and returns the stored applets whose debuggable flag is set, sorted
 * by the repository comparator, so callers get the favorites of the last sync.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class LocalFavoritesFallback<T, R> implements Function {
   public static final LocalFavoritesFallback INSTANCE = new LocalFavoritesFallback();

   @NotNull
   public final List<FinApplet> localFavoritesFallback(@NotNull Throwable it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      // Loads every row and filters in memory.
      List applets = FavoriteAppletRepositoryImpl.daoOf(FavoriteAppletRepositoryImpl.INSTANCE).loadAll();
      Intrinsics.checkExpressionValueIsNotNull(applets, "finAppletDao.loadAll()");
      Iterable appletIterable = (Iterable)applets;
      Collection favorites = (Collection)(new ArrayList());
      Iterator appletIterator = appletIterable.iterator();

      while(appletIterator.hasNext()) {
         Object element;
         FinApplet finApplet = (FinApplet) (element = appletIterator.next());
         FinApplet current = finApplet;
         // Fails on a null row before the flag is read.
         Intrinsics.checkExpressionValueIsNotNull(finApplet, "finApplet");
         if(current.getDebuggable()) {
            favorites.add(element);
         }
      }

      // Same order as the success path of observeApplets: version code, then file size, both
      // descending.
      return (List)CollectionsKt.sortedWith((Iterable)favorites, FavoriteAppletRepositoryImpl.comparatorOf(
              FavoriteAppletRepositoryImpl.INSTANCE));
   }

   @Override
   public Object apply(Object o) {
      return localFavoritesFallback((Throwable)o);
   }
}
