/*
 * Gson model for a tag operation: the acting fcid, the fcids it targets, a tag and an optional new
 * tag. Construction rejects null for every field except newTag.
 */
package com.syvonix.finochat.model.tags;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BaseTag {
   @SerializedName("fcid")
   @NotNull
   private final String fcid;
   @SerializedName("newTag")
   @Nullable
   private final String newTag;
   @SerializedName("tag")
   @NotNull
   private final String tag;
   /**
    * Holds any number of target fcids; the constructor rejects a null list but accepts an empty
    * one.
    */
   @SerializedName("toFcid")
   @NotNull
   private final List<String> toFcid;

   public BaseTag(@NotNull String fcid, @NotNull List<String> toFcid, @NotNull String tag, @Nullable String newTag) {
      Intrinsics.checkParameterIsNotNull(fcid, "fcid");
      Intrinsics.checkParameterIsNotNull(toFcid, "toFcid");
      Intrinsics.checkParameterIsNotNull(tag, "tag");
      this.fcid = fcid;
      this.toFcid = toFcid;
      this.tag = tag;
      this.newTag = newTag;
   }

   /**
    * Default-argument constructor: bit 8 of mask stands for the fourth parameter, so when it is
    * set newTag becomes null whatever was passed. For example, mask 8 with newTag "x" yields null,
    * while mask 0 keeps "x".
    */
   public BaseTag(String fcid, List toFcid, String tag, String newTag, int mask, DefaultConstructorMarker marker) {
      this(fcid, toFcid, tag, (mask & 8) != 0 ? (String) null : newTag);
   }

   @NotNull
   public final String getFcid() {
      return this.fcid;
   }

   @Nullable
   public final String getNewTag() {
      return this.newTag;
   }

   @NotNull
   public final String getTag() {
      return this.tag;
   }

   @NotNull
   public final List<String> getToFcid() {
      return this.toFcid;
   }
}
