/*
 * Parcelable payload for forwarding a list of event strings from one room, with the target fields
 * inherited from BaseForwardModel.
 */
package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable

data class ForwardBatch(val eventContent: List<String>, val fromRoomId: String) :
    BaseForwardModel(),
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeStringList(eventContent)
        parcel.writeString(fromRoomId)
        writeTarget(parcel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ForwardBatch> {
        override fun createFromParcel(parcel: Parcel): ForwardBatch {
            // Reads in the order writeToParcel wrote: the string list, the room id, then the
            // target fields.
            return ForwardBatch(parcel.createStringArrayList(), parcel.readString()).also { it.readTarget(parcel) }
        }

        override fun newArray(size: Int): Array<ForwardBatch?> {
            return arrayOfNulls(size)
        }
    }

}
