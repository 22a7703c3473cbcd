/*
 * Parcelable payload holding one event id and its source room id, followed in the parcel by the
 * inherited forwarding target.
 */
package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable

data class ForwardEventId(val eventId: String, val fromRoomId: String) :
    BaseForwardModel(),
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(eventId)
        parcel.writeString(fromRoomId)
        writeTarget(parcel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ForwardEventId> {
        override fun createFromParcel(parcel: Parcel): ForwardEventId {
            // The two reads mirror writeToParcel: eventId first, then fromRoomId, leaving the
            // stream positioned at the target fields for readTarget.
            return ForwardEventId(parcel.readString(), parcel.readString()).also { it.readTarget(parcel) }
        }

        override fun newArray(size: Int): Array<ForwardEventId?> {
            return arrayOfNulls(size)
        }
    }

}
