/*
 * Parcels image metadata in which every field may be null. Strings are written directly because
 * Parcel.writeString accepts null. Each nullable Int is written as a presence int, 1 or 0,
 * followed by the value only when present. Creator reads everything back in the same order, and
 * CREATOR is the field Android looks up.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class ImageData(val netdiskId: String?, val width: Int?, val height: Int?, val orientation: String?, val type: String?): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(netdiskId)
        if (width != null) {
            parcel.writeInt(1)
            parcel.writeInt(width)
        } else {
            parcel.writeInt(0)
        }
        if (height != null) {
            parcel.writeInt(1)
            parcel.writeInt(height)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(orientation)
        parcel.writeString(type)
    }

    class Creator : Parcelable.Creator<ImageData> {
        override fun createFromParcel(parcel: Parcel): ImageData {
            // Example: width 640 and height null are written as 1, 640, 0, so the reader consumes
            // three ints for the two dimensions before reading orientation.
            return ImageData(parcel.readString(),
                if (parcel.readInt()!=0) {parcel.readInt()} else null,
                if (parcel.readInt()!=0) {parcel.readInt()} else null,
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<ImageData?> {
            return kotlin.arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageData> = Creator()
    }
}
