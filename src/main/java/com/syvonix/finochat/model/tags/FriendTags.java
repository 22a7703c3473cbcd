/*
 * Gson model wrapping one list of tag strings under the JSON key "tags"; the constructor rejects
 * null, and the getter hands back that same mutable list rather than a copy.
 */
package com.syvonix.finochat.model.tags;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class FriendTags {
   @SerializedName("tags")
   @NotNull
   private final ArrayList<String> tags;

   public FriendTags(@NotNull ArrayList<String> tags) {
      Intrinsics.checkParameterIsNotNull(tags, "tags");
      this.tags = tags;
   }

   @NotNull
   public final ArrayList<String> getTags() {
      return this.tags;
   }
}
