/*
 * Message content that Android can pass between components through a Parcel, writing its four
 * string fields in a fixed order that createFromParcel reads back.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class Content(
    var body: String,
    val msgtype: String,
    val url: String?,
    val info: String?
): Parcelable{
   override fun describeContents(): Int {
      return 0
   }

   override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(body)
      parcel.writeString(msgtype)
      parcel.writeString(url)
      parcel.writeString(info)
   }

   companion object CREATOR : Parcelable.Creator<Content> {
      override fun createFromParcel(parcel: Parcel): Content {
         // Reads fields in writeToParcel's order; if body or msgtype read back as null, the
         // non-null assertion throws instead of building a Content.
         return Content(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString())
      }

      override fun newArray(size: Int): Array<Content?> {
         return arrayOfNulls(size)
      }
   }
}
