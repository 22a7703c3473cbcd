/*
 * Pairs a RoomSummary with a mutable checked flag for the room selection list. equals and hashCode
 * look only at the summary, so two wrappers of the same summary are equal even when only one is
 * checked.
 */
package com.syvonix.finochatmessage.select.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomSummary;

public final class RoomSummaryWrapper {

   public RoomSummaryWrapper(@NotNull RoomSummary summary) {
      Intrinsics.checkParameterIsNotNull(summary, "summary");
      this.summary = summary;
   }

   public final void setChecked(boolean checked) {
      this.checked = checked;
   }

   public final boolean isChecked() {
      return this.checked;
   }

   @NotNull
   public final RoomSummary getSummary() {
      return this.summary;
   }

   @Override
   @NotNull
   public String toString() {
      return "RoomSummaryWrapper(summary=" + this.summary + ")";
   }

   @Override
   public int hashCode() {
      RoomSummary summary = this.summary;
      // The hash comes from the summary alone, matching equals, which also ignores checked.
      return summary != null?summary.hashCode():0;
   }

   @Override
   public boolean equals(@Nullable Object other) {
      // Same instance short-circuits to true; otherwise equality rests on the summaries.
      if(this != other) {
         if(other instanceof RoomSummaryWrapper) {
            RoomSummaryWrapper wrapper = (RoomSummaryWrapper)other;
            if(Intrinsics.areEqual(this.summary, wrapper.summary)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * Starts false. It is set by the row's click listener and by the adapter's selectAll,
    * deselectAll and uncheckRoom.
    */
   private boolean checked;
   @NotNull
   private final RoomSummary summary;
}
