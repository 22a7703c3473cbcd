/*
 * Carries two parallel string lists, ids and names, across a Parcel. writeToParcel writes a size
 * prefix and the strings for ids, then the same for names. The nested creator reads them back in
 * exactly that order. SelectedMembers embeds this same layout for each of its map values.
 */
package com.syvonix.finochat.netdisk.select.chat.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

@SuppressLint({"ParcelCreator"})
public final class SelectedIdsAndNames implements Parcelable {
   @NotNull
   private final ArrayList<String> ids;
   @NotNull
   private final ArrayList<String> names;
   // SelectedMembers calls this creator directly to decode nested values from inside its own
   // parcel.
   public static final Parcelable.Creator CREATOR = new SelectedIdsAndNamesCreator();

   @NotNull
   public final ArrayList<String> getIds() {
      return this.ids;
   }

   @NotNull
   public final ArrayList<String> getNames() {
      return this.names;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(@NotNull Parcel parcel, int flag) {
      Intrinsics.checkParameterIsNotNull(parcel, "parcel");
      // Layout example: ids ["a","b"] and names ["x"] are written as 2, "a", "b", 1, "x"; the
      // reader depends on this exact sequence.
      parcel.writeInt(this.ids.size());
      Iterator<String> iterator = this.ids.iterator();
      
      String value;
      while(iterator.hasNext()) {
         value = iterator.next();
         parcel.writeString(value);
      }

      parcel.writeInt(this.names.size());
      iterator = this.names.iterator();

      while(iterator.hasNext()) {
         value = iterator.next();
         parcel.writeString(value);
      }

   }

   public SelectedIdsAndNames(@NotNull ArrayList<String> ids, @NotNull ArrayList<String> names) {
      Intrinsics.checkParameterIsNotNull(ids, "ids");
      Intrinsics.checkParameterIsNotNull(names, "names");
      this.ids = ids;
      this.names = names;
   }

   public static final class SelectedIdsAndNamesCreator implements Parcelable.Creator {
      @Override
      @NotNull
      public final Object createFromParcel(@NotNull Parcel in) {
         Intrinsics.checkParameterIsNotNull(in, "in");
         // The first int read is the id count; the ArrayList is pre-sized to it.
         int count = in.readInt();
         ArrayList<String> ids = new ArrayList<>(count);

         // A single loop reads ids until count reaches zero, then reuses count for the names
         // section. With counts 0 and 0 it returns two empty lists after reading just the two
         // ints.
         while(true) {
            String name;
            // When the id count runs out, the next int in the parcel is the name count.
            if (count == 0) {
               count = in.readInt();
               ArrayList<String> names = new ArrayList<>(count);

               while(true) {
                  if (count == 0) {
                     return new SelectedIdsAndNames(ids, names);
                  }

                  name = in.readString();
                  names.add(name);
                  --count;
               }
            }

            name = in.readString();
            ids.add(name);
            --count;
         }
      }

      @Override
      @NotNull
      public final Object[] newArray(int size) {
         return new SelectedIdsAndNames[size];
      }
   }
}
