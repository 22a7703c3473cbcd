/*
 * Tag-target entry pairing a toFcid with an optional remark, usable with Gson, Android Parcel and
 * Java serialization. Identity rests on toFcid alone, because equals and hashCode ignore remark.
 * Two entries with the same toFcid and different remarks therefore count as one in sets and maps.
 */
package com.syvonix.finochat.model.tags;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint("ParcelCreator")
public final class TagUser implements Parcelable, Serializable {
   public static final Parcelable.Creator CREATOR = new TagUser.Creator();
   @SerializedName("toFcid")
   @Nullable
   private final String toFcid;
   @SerializedName("remark")
   @Nullable
   private final String remark;

   public TagUser(@Nullable String toFcid, @Nullable String remark) {
      this.toFcid = toFcid;
      this.remark = remark;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public boolean equals(@Nullable Object other) {
      boolean result;
      if (other instanceof TagUser) {
         // TextUtils.equals is null-safe, so two entries whose toFcid are both null compare equal.
         result = TextUtils.equals(((TagUser)other).toFcid, this.toFcid);
      } else {
         result = false;
      }

      return result;
   }

   @Nullable
   public final String getRemark() {
      return this.remark;
   }

   @Nullable
   public final String getToFcid() {
      return this.toFcid;
   }

   @Override
   public int hashCode() {
      int result;
      if (this.toFcid != null) {
         result = this.toFcid.hashCode();
      } else {
         // With no toFcid the hash falls back to Object's identity hash.
         result = super.hashCode();
      }

      return result;
   }

   @Override
   public void writeToParcel(@NotNull Parcel parcel, int flags) {
      Intrinsics.checkParameterIsNotNull(parcel, "parcel");
      // Write order, toFcid then remark, must match the read order in createFromParcel.
      parcel.writeString(this.toFcid);
      parcel.writeString(this.remark);
   }

   public static final class Creator implements Parcelable.Creator {
      @Override
      @NotNull
      public final Object createFromParcel(@NotNull Parcel in) {
         Intrinsics.checkParameterIsNotNull(in, "in");
         // Arguments are evaluated left to right, so the first readString fills toFcid and the
         // second fills remark.
         return new TagUser(in.readString(), in.readString());
      }

      @Override
      @NotNull
      public final Object[] newArray(int size) {
         return new TagUser[size];
      }
   }
}
