/*
 * Kotlin one-argument function, shared by the favorite response mappers, that rewrites the
 * debuggable flag of every local row from a list of remote favorites and then stores those
 * favorites. It reads and writes the repository's DAO, so each mapped favorites response changes
 * the local table.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// Marks every local applet by whether it is among the remote favorites, then stores the favorites
final class FavoritesSyncAction extends Lambda implements Function1 {
   public static final FavoritesSyncAction INSTANCE = new FavoritesSyncAction();

   public final void syncFavorites(@NotNull List<? extends FinApplet> favoriteApplets) {
      Intrinsics.checkParameterIsNotNull(favoriteApplets, "favoriteApplets");
      Iterable favorites = (Iterable)favoriteApplets;
      // Ids are collected into a list, so each contains check below scans it; duplicate favorites
      // do no harm.
      Collection favoriteIdCollection = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(favorites, 10)));
      Iterator favoriteIterator = favorites.iterator();

      while(favoriteIterator.hasNext()) {
         Object next = favoriteIterator.next();
         FinApplet favorite = (FinApplet)next;
         favoriteIdCollection.add(favorite.getAppId());
      }

      List favoriteIds = (List)favoriteIdCollection;
      // Every stored row is loaded, so rows no longer among the favorites get their flag cleared,
      // not only those in the response.
      List localApplets = FavoriteAppletRepositoryImpl.daoOf(FavoriteAppletRepositoryImpl.INSTANCE).loadAll();
      Intrinsics.checkExpressionValueIsNotNull(localApplets, "finAppletDao.loadAll()");
      Iterable localIterable = (Iterable)localApplets;
      Collection updated = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(localIterable, 10)));
      Iterator localIterator = localIterable.iterator();

      while(localIterator.hasNext()) {
         Object element;
         FinApplet finApplet = (FinApplet)(element = localIterator.next());
         FinApplet target = finApplet;
         // E.g. favorites {a, b} and local rows a, c give a true and c false.
         target.setDebuggable(favoriteIds.contains(finApplet.getAppId()));
         updated.add(element);
      }

      List updatedApplets = (List)updated;
      // Local rows are written back first, then the favorites, so for an appId in both, the
      // converted favorite replaces the updated local row.
      FavoriteAppletRepositoryImpl.daoOf(FavoriteAppletRepositoryImpl.INSTANCE)
                                  .insertOrReplaceInTx((Iterable)updatedApplets);
      FavoriteAppletRepositoryImpl.daoOf(FavoriteAppletRepositoryImpl.INSTANCE)
                                  .insertOrReplaceInTx((Iterable)favoriteApplets);
   }

   FavoritesSyncAction() {
      // Arity 1 matches Function1.
      super(1);
   }

   @Override
   public Object invoke(Object o) {
      // Returns Unit, as a Kotlin function with no result must.
      syncFavorites((List)o);
      return Unit.INSTANCE;
   }
}
