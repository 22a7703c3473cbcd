/*
 * Maps a list of public directory rooms to new RoomSummary objects, one per room and in the same
 * order, each holding the room itself as its latest room state. Implementing the RxJava Function
 * interface lets the singleton instance be passed straight to map.
 */
package com.syvonix.finochat.conversation.rooms;

import kotlin.collections.CollectionsKt;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoom;

final class RoomSummaryMapper implements Function {
   public static final RoomSummaryMapper instance = new RoomSummaryMapper();

   @NotNull
   public final List<RoomSummary> toRoomSummaries(@NotNull List<? extends PublicRoom> publicRooms) {
      // The list is sized to the input's length, since a List always reports its size here.
      List<RoomSummary> summaries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(publicRooms, 10));
      for (PublicRoom room : publicRooms) {
         RoomSummary summary = new RoomSummary();
         summary.setLatestRoomState((RoomState) room);
         summaries.add(summary);
      }

      return summaries;
   }

   @Override
   public Object apply(Object publicRooms) {
      return this.toRoomSummaries((List) publicRooms);
   }
}
