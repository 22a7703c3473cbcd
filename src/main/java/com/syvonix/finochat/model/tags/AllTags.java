/*
 * Gson model holding two tag lists, read from the JSON keys "cust" and "sys".
 */
package com.syvonix.finochat.model.tags;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class AllTags {
   /**
    * Both lists are nullable, so callers must handle either key being absent or null in the
    * response.
    */
   @SerializedName("cust")
   @Nullable
   private final List<TagResult> cust;
   @SerializedName("sys")
   @Nullable
   private final List<TagResult> sys;

   public AllTags(@Nullable List<TagResult> cust, @Nullable List<TagResult> sys) {
      this.cust = cust;
      this.sys = sys;
   }

   @Nullable
   public final List<TagResult> getCust() {
      return this.cust;
   }

   @Nullable
   public final List<TagResult> getSys() {
      return this.sys;
   }
}
