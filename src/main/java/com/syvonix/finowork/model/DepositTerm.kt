/*
 * Optional min and max bounds that can travel through a Parcel, with each value written as a
 * presence flag followed by the value itself only when it is present.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class DepositTerm(
    val min: Int?,
    val max: Int?
): Parcelable{
   override fun writeToParcel(parcel: Parcel, flags: Int) {
      // A flag of 1 precedes the value, while 0 stands alone; for example, min=3, max=null writes
      // 1, 3, 0.
      if(min != null) {
         parcel.writeInt(1)
         parcel.writeInt(min)
      } else {
         parcel.writeInt(0)
      }
      if(max != null) {
         parcel.writeInt(1)
         parcel.writeInt(max)
      } else {
         parcel.writeInt(0)
      }
   }

   override fun describeContents(): Int {
      return 0
   }

   companion object CREATOR : Parcelable.Creator<DepositTerm> {
      override fun createFromParcel(parcel: Parcel): DepositTerm {
         // Arguments are evaluated in order, so min's flag and value are read before max's flag,
         // matching the write order.
         return DepositTerm(
            if(parcel.readInt() != 0) parcel.readInt() else null,
            if(parcel.readInt() != 0) parcel.readInt() else null
         )
      }

      override fun newArray(size: Int): Array<DepositTerm?> {
         return arrayOfNulls(size)
      }
   }
}
