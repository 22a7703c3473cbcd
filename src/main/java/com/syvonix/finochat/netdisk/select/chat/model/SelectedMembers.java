/*
 * Maps a string key to a SelectedIdsAndNames and carries the whole map across a Parcel.
 * writeToParcel writes the entry count, then each key followed by its value's own parcel layout.
 * The creator reverses this: it reads a key and lets SelectedIdsAndNames.CREATOR consume exactly
 * that value's bytes before the next key. HashMap iteration order does not matter because reading
 * rebuilds a map.
 */
package com.syvonix.finochat.netdisk.select.chat.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@SuppressLint({"ParcelCreator"})
public final class SelectedMembers implements Parcelable {
   @NotNull
   private final HashMap<String, SelectedIdsAndNames> map;
   public static final Parcelable.Creator CREATOR = new SelectedMembersCreator();

   @NotNull
   public final HashMap<String, SelectedIdsAndNames> getMap() {
      return this.map;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(@NotNull Parcel parcel, int flags) {
      Intrinsics.checkParameterIsNotNull(parcel, "parcel");
      // Entry count first, so the reader knows how many key and value pairs follow.
      parcel.writeInt(this.map.size());
      Iterator iterator = this.map.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         // The key is written immediately before its value's inline payload, and the value is
         // written with flags 0. Reading must follow the same key-then-value order.
         parcel.writeString((String)entry.getKey());
         ((SelectedIdsAndNames)entry.getValue()).writeToParcel(parcel, 0);
      }

   }

   public SelectedMembers(@NotNull HashMap<String, SelectedIdsAndNames> map) {
      Intrinsics.checkParameterIsNotNull(map, "map");
      this.map = map;
   }

   public static final class SelectedMembersCreator implements Parcelable.Creator {
      @Override
      @NotNull
      public final Object createFromParcel(@NotNull Parcel in) {
         Intrinsics.checkParameterIsNotNull(in, "in");
         int count = in.readInt();
         HashMap<String, SelectedIdsAndNames> map = new HashMap<>(count);

         // Each pass reads one key and then delegates to the nested creator, which advances the
         // parcel past that value's ids and names.
         while(count != 0) {
            map.put(in.readString(), (SelectedIdsAndNames)SelectedIdsAndNames.CREATOR.createFromParcel(in));
            --count;
         }

         return new SelectedMembers(map);
      }

      @Override
      @NotNull
      public final Object[] newArray(int size) {
         return new SelectedMembers[size];
      }
   }
}
