/*
 * Holds link preview details (title, description, url, image url and source) and flattens them
 * into a Parcel as five strings. The Creator reads them back by position, so the constructor
 * argument order must match the write order in writeToParcel.
 */
package com.syvonix.finochat.model.share

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * This data class contains the information for sharing url.
 */
@SuppressLint("ParcelCreator")
data class SharedUrl(
        val title: String? = "",
        val description: String? = "",
        val url: String,
        val imageUrl: String? = "",
        val source: String? = ""
    ) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharedUrl> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Null fields are still written, so the reader always finds exactly five strings in the same
     * positions.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(url)
        dest.writeString(imageUrl)
        dest.writeString(source)
    }

    class Creator : Parcelable.Creator<SharedUrl> {
        override fun createFromParcel(parcel: Parcel): SharedUrl {
            return SharedUrl(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SharedUrl?> {
            return arrayOfNulls(size)
        }

    }
}
