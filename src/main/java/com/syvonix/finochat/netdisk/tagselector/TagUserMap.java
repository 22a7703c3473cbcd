/*
 * Carries a nullable map from string keys to lists of strings across a Parcel. A leading 1 or 0
 * flag records whether the map exists, so a null map returns as null and an empty map returns as
 * empty. After the flag come the entry count and, for each entry, its key, its list size and its
 * strings. The creator reads the same sequence back into a new HashMap.
 */
package com.syvonix.finochat.netdisk.tagselector;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint({"ParcelCreator"})
public final class TagUserMap implements Parcelable {
   // Null and empty are kept distinct through parceling.
   @Nullable
   private final HashMap<String, ArrayList<String>> map;
   public static final Parcelable.Creator CREATOR = new TagUserMapCreator();

   @Nullable
   public final HashMap<String, ArrayList<String>> getMap() {
      return this.map;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(@NotNull Parcel parcel, int flags) {
      Intrinsics.checkParameterIsNotNull(parcel, "parcel");
      HashMap<String, ArrayList<String>> map = this.map;
      if (map != null) {
         // Presence flag: 1 means a map follows, and 0 (written below) stands alone for null.
         parcel.writeInt(1);
         parcel.writeInt(map.size());
         Iterator entries = map.entrySet().iterator();

         while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            parcel.writeString((String)entry.getKey());
            ArrayList values = (ArrayList)entry.getValue();
            // Each list is prefixed with its own size. For example, {"t": ["u1","u2"]} is written
            // as 1, 1, "t", 2, "u1", "u2".
            parcel.writeInt(values.size());
            Iterator valueIterator = values.iterator();

            while(valueIterator.hasNext()) {
               String value = (String)valueIterator.next();
               parcel.writeString(value);
            }
         }
      } else {
         parcel.writeInt(0);
      }

   }

   public TagUserMap(@Nullable HashMap<String, ArrayList<String>> map) {
      this.map = map;
   }

   public static final class TagUserMapCreator implements Parcelable.Creator {
      @Override
      @NotNull
      public final Object createFromParcel(@NotNull Parcel in) {
         Intrinsics.checkParameterIsNotNull(in, "in");
         HashMap<String, ArrayList<String>> map;
         String key;
         // Any nonzero flag means a map follows; 0 yields a null map with nothing else read.
         if (in.readInt() != 0) {
            int count = in.readInt();

            int remaining;
            // count is the number of entries. Each pass reads a key, that key's list size and then
            // that many strings before the next key.
            for(map = new HashMap<>(count); count != 0; --count) {
               key = in.readString();
               int size = in.readInt();
               ArrayList<String> values = new ArrayList<>(size);

               for(remaining = size; remaining != 0; --remaining) {
                  String value = in.readString();
                  values.add(value);
               }

               map.put(key, values);
            }
         } else {
            map = null;
         }

         return new TagUserMap(map);
      }

      @Override
      @NotNull
      public final Object[] newArray(int size) {
         return new TagUserMap[size];
      }
   }
}
