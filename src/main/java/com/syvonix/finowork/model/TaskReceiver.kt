/*
 * Holds one receiver's state on a task and flattens it into an Android Parcel. The Parcel
 * constructor reads four strings, two longs and one more string in the same order writeToParcel
 * writes them, so swapping a field on either side shifts every later field.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class TaskReceiver(val fcid:String,
                        val status:String,
                        val name:String,
                        val avatar:String,
                        val finishedTime: Long,
                        val hurryTime: Long,
                        val readStatus:String?
): Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fcid)
        parcel.writeString(status)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeLong(finishedTime)
        parcel.writeLong(hurryTime)
        // readStatus is nullable, and writeString accepts null for it.
        parcel.writeString(readStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Parcelable the static CREATOR field it looks up by name.
     */
    companion object CREATOR : Parcelable.Creator<TaskReceiver> {
        override fun createFromParcel(parcel: Parcel): TaskReceiver {
            return TaskReceiver(parcel)
        }

        override fun newArray(size: Int): Array<TaskReceiver?> {
            return arrayOfNulls(size)
        }
    }

}
