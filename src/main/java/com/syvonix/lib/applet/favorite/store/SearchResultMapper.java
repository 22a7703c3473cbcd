/*
 * Mapping step of searchApplets that turns each FinStoreApp of the search response into a
 * FinApplet with isFavorite false, in response order; SearchFavoriteZipper decides the favorite
 * flag later.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.finoapplet.finoappletapi.FinStoreApp;
import com.syvonix.finoapplet.finoappletapi.FinStoreAppResp;
import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SearchResultMapper<T, R> implements Function<T, R> {
   public static final SearchResultMapper INSTANCE = new SearchResultMapper();

   @NotNull
   public final List<FinApplet> mapSearchResults(@NotNull FinStoreAppResp it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      Iterable finStoreApps = (Iterable)it.getList();
      // Presized from the response list, 10 when it is not a Collection.
      Collection mapped = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(finStoreApps, 10)));
      Iterator appIterator = finStoreApps.iterator();

      while(appIterator.hasNext()) {
         Object next = appIterator.next();
         FinStoreApp finStoreApp = (FinStoreApp)next;
         // Unlike the favorite mappers, no sync action runs, so search results are not written to
         // the local table here.
         mapped.add(FavoriteAppletRepositoryImpl.toFinAppletVia(FavoriteAppletRepositoryImpl.INSTANCE, finStoreApp, false));
      }

      // An empty response list gives an empty list.
      return (List)mapped;
   }

   @Override
   public Object apply(Object o) {
      return mapSearchResults((FinStoreAppResp)o);
   }
}
