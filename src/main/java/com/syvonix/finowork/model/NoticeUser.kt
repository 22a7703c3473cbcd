/*
 * Holds a user's id, name and avatar and makes them Parcelable by writing and reading the three
 * strings in one fixed order.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class NoticeUser(
        val fcid: String,
        val name: String,
        val avatar: String
) : Parcelable{
    companion object {
        @JvmField val CREATOR = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fcid)
        parcel.writeString(name)
        parcel.writeString(avatar)
    }

    class Creator: Parcelable.Creator<NoticeUser> {
        override fun newArray(size: Int): Array<NoticeUser?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(`in`: Parcel): NoticeUser {
            // Reads fcid, name, avatar in writeToParcel's order; !! throws if the parcel holds
            // null there.
            return NoticeUser(`in`.readString()!!, `in`.readString()!!, `in`.readString()!!)
        }

    }
}
