/*
 * Decides whether a RoomSummary is a channel: true only when its latest room state exists and has
 * the channel flag set. The Kotlin Function1 form lets it stand in for a one-argument lambda that
 * returns a boxed Boolean.
 */
package com.syvonix.finochat.conversation.rooms;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;

final class ChannelRoomFilter extends Lambda implements Function1 {
   public static final ChannelRoomFilter instance = new ChannelRoomFilter();

   public final boolean isChannel(@NotNull RoomSummary it) {
      RoomState latestRoomState = it.getLatestRoomState();
      return latestRoomState != null && latestRoomState.isChannel;
   }

   ChannelRoomFilter() {
      // Arity 1 tells the Kotlin Lambda base class that invoke takes one argument.
      super(1);
   }

   @Override
   public Object invoke(Object summary) {
      return this.isChannel((RoomSummary) summary);
   }
}
