/*
 * Mapping step of observeApplets that converts each remote app of a favorites response into a
 * FinApplet marked favorite, runs the shared sync action on the list and returns a copy sorted by
 * the repository comparator. Because the sync writes to the local table, mapping a response also
 * updates the database.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.finoapplet.finoappletapi.FinStoreApp;
import com.syvonix.finoapplet.finoappletapi.FinStoreAppResp;
import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class FavoriteResponseMapper<T, R> implements Function {
   public static final FavoriteResponseMapper INSTANCE = new FavoriteResponseMapper();

   @NotNull
   public final List<FinApplet> toSortedFavorites(@NotNull FinStoreAppResp finStoreAppResp) {
      Intrinsics.checkParameterIsNotNull(finStoreAppResp, "finStoreAppResp");
      Iterable finStoreApps = (Iterable)finStoreAppResp.getList();
      // Capacity is the list size when the list is a Collection, else 10.
      Collection mapped = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(finStoreApps, 10)));
      Iterator finAppletList = finStoreApps.iterator();

      while(finAppletList.hasNext()) {
         Object next = finAppletList.next();
         FinStoreApp finStoreApp = (FinStoreApp)next;
         // toFinApplet loads the stored row of each app, so local category and createdAt carry
         // over, one DAO read per app.
         mapped.add(FavoriteAppletRepositoryImpl.toFinAppletVia(FavoriteAppletRepositoryImpl.INSTANCE, finStoreApp, true));
      }

      List finApplets = (List)mapped;
      ((Function1)FavoriteAppletRepositoryImpl.getSyncAction(FavoriteAppletRepositoryImpl.INSTANCE)).invoke(finApplets);
      // Sorting comes after the sync, so stored rows do not depend on this order; the returned
      // list is new.
      return (List)CollectionsKt.sortedWith((Iterable)finApplets, FavoriteAppletRepositoryImpl.comparatorOf(FavoriteAppletRepositoryImpl.INSTANCE));
   }

   @Override
   public Object apply(Object o) {
      return toSortedFavorites((FinStoreAppResp)o);
   }
}
