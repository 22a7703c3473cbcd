/*
 * Passes only public room directory responses whose chunk is non-null and non-empty. As an RxJava
 * Predicate, it drops empty responses from the stream.
 */
package com.syvonix.finochat.conversation.rooms;

import io.reactivex.functions.Predicate;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoom;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsResponse;

final class HasRoomsPredicate implements Predicate {
   public static final HasRoomsPredicate instance = new HasRoomsPredicate();

   public final boolean hasRooms(@NotNull PublicRoomsResponse it) {
      List<PublicRoom> chunk = it.chunk;
      return !(chunk == null || chunk.isEmpty());
   }

   @Override
   public boolean test(Object response) {
      return this.hasRooms((PublicRoomsResponse) response);
   }
}
