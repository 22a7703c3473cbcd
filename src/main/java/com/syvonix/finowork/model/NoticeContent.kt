/*
 * Holds a notice's message type, its text and an optional list of user ids, and lets them pass
 * through an Android Parcel, which they are written to and read back from in one fixed order.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class NoticeContent(
        val msgtype: String,
        val message: String,
        val userIds: MutableList<String>? = null
) : Parcelable {
    /**
     * Reads two strings and then the string list, the same order writeToParcel writes them, so
     * reordering either side would mix up the values.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.createStringArrayList()
    )

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoticeContent> = object : Parcelable.Creator<NoticeContent> {
            override fun createFromParcel(source: Parcel): NoticeContent = NoticeContent(source)
            override fun newArray(size: Int): Array<NoticeContent?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(msgtype)
        dest.writeString(message)
        dest.writeStringList(userIds)
    }
}
