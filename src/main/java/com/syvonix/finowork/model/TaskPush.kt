/*
 * Packs a task push, with its content, creator, end time and optional file, into an Android Parcel
 * and rebuilds it. writeToParcel and the Parcel constructor share one fixed order: id, content,
 * creator, end time, then an int flag before the file; CREATOR hands each incoming parcel to that
 * constructor.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class TaskPush(val id:String, val content:NoticeContent
                    , val creator: NoticeUser
                    , val endTime:Long, val file: NoticeFile?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        NoticeContent.CREATOR.createFromParcel(parcel) as NoticeContent,
        NoticeUser.CREATOR.createFromParcel(parcel) as NoticeUser,
        parcel.readLong(),
        // a leading 1 marks a present file, 0 an absent one
        if (parcel.readInt() != 0) NoticeFile.CREATOR.createFromParcel(parcel) as NoticeFile else null
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskPush> = object : Parcelable.Creator<TaskPush> {
            override fun createFromParcel(parcel: Parcel): TaskPush {
                return TaskPush(parcel)
            }

            override fun newArray(size: Int): Array<TaskPush?> {
                return arrayOfNulls(size)
            }
        }

        const val EVENT_TYPE_TASK = "m.task"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Nested objects are written inline with no type header, so the constructor reads them
        // back through their own CREATORs in exactly this order.
        content.writeToParcel(parcel, 0)
        creator.writeToParcel(parcel, 0)
        parcel.writeLong(endTime)
        if (file != null){
            parcel.writeInt(1)
            file.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
    }

}
