/*
 * Holds a room and event identifier with an optional sender and name, and moves them through an
 * Android Parcel in a fixed field order.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class RoomInfo(
    val room_id: String,
    val event_id: String,
    val sender: String?,
    val name: String?,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<RoomInfo> {
        override fun createFromParcel(parcel: Parcel): RoomInfo {
            // Reads the fields in the same order that writeToParcel writes them. room_id and
            // event_id are asserted non-null, so a null in those slots throws.
            return RoomInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RoomInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(room_id)
            writeString(event_id)
            writeString(sender)
            writeString(name)
        }
    }
}
