/*
 * Decides whether a favourite room summary stays visible by reading the archive flag of its room's
 * state from the held store. It returns true when the flag is off, and also when the store, the
 * room or the state is missing.
 */
package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class FavouriteFilter extends Lambda implements Function1 {
   final IMXStore store;

   /**
    * The room id from the summary is the only key used. The three lookups are tried in order and
    * stop at the first null.
    */
   public final boolean isNotArchived(@NotNull RoomSummary it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      IMXStore roomStore = this.store;
      boolean fallback = false;
      boolean archived;
      if (roomStore != null) {
         Room room = roomStore.getRoom(it.getRoomId());
         if (room != null) {
            RoomState state = room.getState();
            if (state != null) {
               archived = state.archive;
               return !archived;
            }
         }
      }

      // Reached only when a lookup came back null. The false fallback keeps unknown rooms in the
      // favourites list.
      archived = fallback;
      return !archived;
   }

   @Override
   public Object invoke(Object o) {
      return isNotArchived((RoomSummary)o);
   }

   FavouriteFilter(IMXStore store) {
      super(1);
      this.store = store;
   }
}
