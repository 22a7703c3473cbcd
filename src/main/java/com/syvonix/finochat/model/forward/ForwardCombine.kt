/*
 * Parcelable payload carrying one combined event string and its source room id, plus the inherited
 * forwarding target.
 */
package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable

data class ForwardCombine(val eventContent: String, val fromRoomId: String) :
    BaseForwardModel(),
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(eventContent)
        parcel.writeString(fromRoomId)
        writeTarget(parcel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ForwardCombine> {
        override fun createFromParcel(parcel: Parcel): ForwardCombine {
            // Arguments evaluate left to right, so the first readString yields eventContent and
            // the second fromRoomId, matching the write order before readTarget.
            return ForwardCombine(parcel.readString(), parcel.readString()).also { it.readTarget(parcel) }
        }

        override fun newArray(size: Int): Array<ForwardCombine?> {
            return arrayOfNulls(size)
        }
    }

}
