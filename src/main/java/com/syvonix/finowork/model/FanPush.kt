/*
 * Holds a push record with an id, content, an optional file, a creator and a creation time, and
 * lets it cross Android Parcel boundaries. writeToParcel and Creator.createFromParcel must stay in
 * lockstep: both handle the fields in the same fixed order. Each nested object uses its own parcel
 * code.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class FanPush(val id: String,
                   val content: NoticeContent,
                   val file: NoticeFile?,
                   val creator: NoticeUser,
                   val createTime: Long): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FanPush> = FanPush.Creator()
        const val EVENT_TYPE_FAN = "m.fan"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        content.writeToParcel(parcel, 0)
        // Presence flag precedes the optional file
        if (file != null) {
            parcel.writeInt(1)
            file.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        creator.writeToParcel(parcel, 0)
        parcel.writeLong(createTime)

    }

    class Creator : Parcelable.Creator<FanPush> {
        override fun createFromParcel(parcel: Parcel): FanPush {
            // Reads fields in exactly the order writeToParcel wrote them. A nonzero int means a
            // NoticeFile follows. Zero means file is null, and the next bytes belong to the
            // creator.
            return FanPush(parcel.readString(),
                    NoticeContent.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt()!=0) {
                        NoticeFile.CREATOR.createFromParcel(parcel)
                    } else null,
                    NoticeUser.CREATOR.createFromParcel(parcel),
                    parcel.readLong())
        }


        override fun newArray(size: Int): Array<FanPush?> {
            return arrayOfNulls(size)
        }

    }

}
