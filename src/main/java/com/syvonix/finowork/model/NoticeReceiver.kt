/*
 * Holds one notice receiver (id, status, name, avatar, update time) and makes it Parcelable so
 * Android can pass it between components. writeToParcel and Creator.createFromParcel must keep the
 * same field order.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class NoticeReceiver(
        val fcid: String,
        val status: String,
        val name: String,
        val avatar: String,
        val updateTime: Long
): Parcelable {
    companion object {
        @JvmField val CREATOR = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fcid)
        parcel.writeString(status)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeLong(updateTime)
    }

    class Creator: Parcelable.Creator<NoticeReceiver> {
        override fun newArray(size: Int): Array<NoticeReceiver?> {
            return arrayOfNulls(size)
        }

        /**
         * The !! calls expect every string to be non-null, as writeToParcel writes them from
         * non-null properties.
         */
        override fun createFromParcel(`in`: Parcel): NoticeReceiver {
            return NoticeReceiver(
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readLong())
        }

    }
}
