/*
 * Parcelable payload of optional content text and a room id, both defaulting to empty strings,
 * with the forwarding target appended after them when parcelled.
 */
package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable

data class ForwardContent(
    var content: String? = "",
    val roomId: String = ""
) : BaseForwardModel(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(content)
        parcel.writeString(roomId)
        writeTarget(parcel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ForwardContent> {
        override fun createFromParcel(parcel: Parcel): ForwardContent {
            // A null written for content reads back as null, since content is nullable here.
            return ForwardContent(parcel.readString(), parcel.readString()).also { it.readTarget(parcel) }
        }

        override fun newArray(size: Int): Array<ForwardContent?> {
            return arrayOfNulls(size)
        }
    }
}
