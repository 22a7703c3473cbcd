package com.syvonix.finochat.model.tags;

import com.google.gson.annotations.SerializedName;

import d.g.b.l;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the caller's list directly, so later changes to that list show through getTags.
 */
public final class FriendTags {
   @SerializedName("tags")
   @NotNull
   private final ArrayList<String> tags;

   public FriendTags(@NotNull ArrayList<String> tags) {
      l.b(tags, "tags");
      this.tags = tags;
   }

   @NotNull
   public final ArrayList<String> getTags() {
      return this.tags;
   }
}
