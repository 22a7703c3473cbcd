/*
 * Parcelable payload holding a single media url, written before the inherited forwarding target.
 */
package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable

data class ForwardMedia(val url: String) : BaseForwardModel(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(url)
        writeTarget(parcel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ForwardMedia> {
        override fun createFromParcel(parcel: Parcel): ForwardMedia {
            // Only one string precedes the target fields, so readTarget must start right after
            // reading the url.
            return ForwardMedia(parcel.readString()).also { it.readTarget(parcel) }
        }

        override fun newArray(size: Int): Array<ForwardMedia?> {
            return arrayOfNulls(size)
        }
    }
}
