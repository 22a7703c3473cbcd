/*
 * Parcelable pair of nullable text and an optional ImageData. The text is written first as a
 * nullable string. A 1 or 0 flag then tells the reader whether ImageData fields follow.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class ActivityData(
    val text: String?,
    val image: ImageData?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // A Parcel holds no field names, so without this flag the reader could not tell whether
        // image fields follow.
        if (image != null) {
            parcel.writeInt(1)
            image.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ActivityData> {
        override fun createFromParcel(parcel: Parcel): ActivityData {
            return ActivityData(
                text = parcel.readString(),
                image = if (parcel.readInt() != 0) ImageData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<ActivityData?> {
            return arrayOfNulls(size)
        }
    }
}
