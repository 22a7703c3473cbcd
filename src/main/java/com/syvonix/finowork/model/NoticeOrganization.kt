/*
 * Holds one organization node with its id, name, parent id, depth, creation and update times, last
 * updater, leader and leaf flag, and lets it cross an Android Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class NoticeOrganization(
        val id: String,
        val name: String,
        val parentId: String,
        val depth: Int,
        val createTime: Long,
        val updateTime: Long,
        val updateUser: String,
        val leader: String,
        val leaf: Boolean
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readLong(),
            source.readLong(),
            source.readString(),
            source.readString(),
            0 != source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeString(parentId)
        writeInt(depth)
        writeLong(createTime)
        writeLong(updateTime)
        writeString(updateUser)
        writeString(leader)
        // Writes 1 for a leaf node and 0 otherwise, which the Parcel constructor turns back into
        // the boolean.
        writeInt(if (leaf) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoticeOrganization> = object : Parcelable.Creator<NoticeOrganization> {
            override fun createFromParcel(source: Parcel): NoticeOrganization = NoticeOrganization(source)
            override fun newArray(size: Int): Array<NoticeOrganization?> = arrayOfNulls(size)
        }
    }
}
