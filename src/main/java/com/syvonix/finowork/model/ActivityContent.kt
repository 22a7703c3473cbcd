/*
 * Carries a type string and an optional ActivityData through an Android Parcel. The writer puts
 * down a 1 or 0 presence marker before any nested data, and the reader decodes the data only when
 * that marker is non-zero.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class ActivityContent(
    val type: String,
    val data: ActivityData?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // The marker and nested fields must stay in the same order that createFromParcel reads
        // them, or every later field shifts.
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ActivityContent> {
        override fun createFromParcel(parcel: Parcel): ActivityContent {
            return ActivityContent(
                type = parcel.readString()!!,
                data = if (parcel.readInt() != 0) ActivityData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<ActivityContent?> {
            return arrayOfNulls(size)
        }
    }
}
