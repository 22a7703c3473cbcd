/*
 * Holds a to-do item and makes it Parcelable. writeToParcel writes fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order, with nested values sharing the same
 * parcel.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class Todo(val memo_id: String?,
                val title: String?,
                val creator: String,
                val user_ids: List<String>?,
                val roominfo: RoomInfo?,
                val content: Content,
                val ownership: Ownership) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Todo> {
        override fun createFromParcel(parcel: Parcel): Todo {
            // The reads must mirror the writeToParcel order exactly, because reordering either
            // side shifts every later field.
            return Todo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.createStringArrayList(),
                    if (parcel.readInt() != 0) RoomInfo.CREATOR.createFromParcel(parcel) else null,
                    Content.CREATOR.createFromParcel(parcel),
                    Ownership.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<Todo?> {
            return arrayOfNulls(size)

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(memo_id)
        parcel.writeString(title)
        parcel.writeString(creator)
        parcel.writeStringList(user_ids)
        // roominfo is nullable, so an int marker is written first: 1 means a RoomInfo follows, and
        // 0 means none.
        if (roominfo != null) {
            parcel.writeInt(1)
            roominfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        content.writeToParcel(parcel, 0)
        ownership.writeToParcel(parcel, 0)
    }
}
