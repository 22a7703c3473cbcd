/*
 * Wraps a list of room summaries as the common list of a new RoomSummaries bundle. As an RxJava
 * Function, its singleton is the last map step for remote public rooms.
 */
package com.syvonix.finochat.conversation.rooms;

import com.syvonix.finochat.repository.matrix.RoomSummaries;

import io.reactivex.functions.Function;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

final class SummaryBundleMapper implements Function {
   public static final SummaryBundleMapper instance = new SummaryBundleMapper();

   @NotNull
   public final RoomSummaries toSummaryBundle(@NotNull List<? extends RoomSummary> it) {
      // Only the common summaries are given; the first two take their defaults.
      return new RoomSummaries(null, null, it, 3, null);
   }

   @Override
   public Object apply(Object summaries) {
      return this.toSummaryBundle((List) summaries);
   }
}
