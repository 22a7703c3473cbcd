/*
 * Turns each Friend into a SelectableFriend for ContactsAdapter.loadFriends. It marks the item
 * selected when the friend's toFcid is in the shared id set.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.netdisk.tagselector.holder.SelectableFriend;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

final class FriendToItemMapper implements Function {
   final HashSet selectedIds;

   @NotNull
   public final SelectableFriend mapToItem(@NotNull Friend friend) {
      Intrinsics.checkParameterIsNotNull(friend, "it");
      // For example, a set holding "id1" makes a friend whose toFcid is "id1" start selected, and
      // every other friend start unselected.
      return new SelectableFriend(friend, this.selectedIds.contains(friend.toFcid));
   }

   FriendToItemMapper(HashSet selectedIds) {
      this.selectedIds = selectedIds;
   }

   @Override
   public Object apply(Object value) {
      return this.mapToItem((Friend)value);
   }
}
