/*
 * Pairs a contact Tag with a mutable count; the tag is fixed and only the count can change through
 * setCount.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import com.syvonix.finochat.model.contact.Tag;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TagSelectItem {
   @NotNull
   private final Tag tag;
   private int count;
   
   @NotNull
   public final Tag getTag() {
      return this.tag;
   }
   
   public final void setCount(int count) {
      this.count = count;
   }
   
   public TagSelectItem(@NotNull Tag tag, int count) {
      Intrinsics.checkParameterIsNotNull(tag, "tag");
      this.tag = tag;
      this.count = count;
   }

   // Default-argument constructor: bit 2 of the mask means "count" was omitted
   public TagSelectItem(Tag tag, int count, int mask, DefaultConstructorMarker marker) {
      // For example, mask 2 gives 2 & 2 = 2, so count becomes 0; mask 0 keeps the count passed in.
      this(tag, (mask & 2) != 0 ? 0 : count);
   }
}
