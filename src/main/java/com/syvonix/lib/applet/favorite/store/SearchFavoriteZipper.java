/*
 * Combining function for the zipWith in searchApplets that takes the mapped search results and the
 * favorites list, remote or local on error, and sets each result's debuggable flag from the
 * favorites' ids. The returned list holds the same objects as the search list, changed in place
 * and in search order; nothing is written to the database.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// Flags each searched applet by whether its id is among the favorites
final class SearchFavoriteZipper<T1, T2, R> implements BiFunction {
   public static final SearchFavoriteZipper INSTANCE = new SearchFavoriteZipper();

   @NotNull
   public final List<FinApplet> zipSearchWithFavorites(
           @NotNull List<? extends FinApplet> searchedApplets,
		   @NotNull List<? extends FinApplet> favoriteApplets) {
      Intrinsics.checkParameterIsNotNull(searchedApplets, "searchedApplets");
      Intrinsics.checkParameterIsNotNull(favoriteApplets, "favoriteApplets");
      Iterable favorites = (Iterable)favoriteApplets;
      // Presized from the favorites list, 10 when it is not a Collection.
      Collection favoriteIdCollection = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(favorites, 10)));
      Iterator favoriteIterator = favorites.iterator();

      while(favoriteIterator.hasNext()) {
         Object next = favoriteIterator.next();
         FinApplet favorite = (FinApplet)next;
         favoriteIdCollection.add(favorite.getAppId());
      }

      // A list, so each contains is linear; e.g. 20 results against 50 favorites take up to 1000
      // comparisons.
      List itemIds = (List)favoriteIdCollection;
      Iterable searched = (Iterable)searchedApplets;
      Collection marked = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(searched, 10)));
      Iterator searchedIterator = searched.iterator();

      while(searchedIterator.hasNext()) {
         Object element;
         FinApplet finApplet = (FinApplet)(element = searchedIterator.next());
         FinApplet target = finApplet;
         // E.g. results x and y with favorites {y} give x false and y true.
         target.setDebuggable(itemIds.contains(finApplet.getAppId()));
         marked.add(element);
      }

      return (List)marked;
   }

   @Override
   public Object apply(Object o, Object o1) {
      return zipSearchWithFavorites((List)o, (List)o1);
   }
}
