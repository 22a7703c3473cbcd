/*
 * Holds one activity record made of strings, a nested ActivityContent, a participant list, two
 * counts and a flag, and moves it through an Android Parcel. A Parcel has no field names, so
 * writeToParcel and createFromParcel must visit the fields in exactly the same order. The nested
 * ActivityContent is written and read inline at the same position, between topic and startDate.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class ActivityDetail(
    val id: String,
    val ownerId: String,
    val ownerName: String,
    val adviserId: String,
    val adviserName: String,
    val topic: String?,
    val content: ActivityContent,
    val startDate: String,
    val periodStart: String,
    val periodEnd: String,
    val createAt: String,
    val area: String,
    val addr: String,
    val participants: List<String>,
    val participantSize: Int,
    val participantLimit: Int,
    val signUp: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(ownerId)
        parcel.writeString(ownerName)
        parcel.writeString(adviserId)
        parcel.writeString(adviserName)
        // topic is the only nullable string in this class, and the reader skips !! for it alone.
        parcel.writeString(topic)
        // Written inline with no marker because content is non-null; the reader calls
        // ActivityContent.CREATOR at this exact point.
        content.writeToParcel(parcel, 0)
        parcel.writeString(startDate)
        parcel.writeString(periodStart)
        parcel.writeString(periodEnd)
        parcel.writeString(createAt)
        parcel.writeString(area)
        parcel.writeString(addr)
        parcel.writeStringList(participants)
        parcel.writeInt(participantSize)
        parcel.writeInt(participantLimit)
        // The Boolean is written as an int; the reader treats any non-zero value as true.
        parcel.writeInt(if (signUp) 1 else 0)

    }

    companion object CREATOR : Parcelable.Creator<ActivityDetail> {
        override fun createFromParcel(parcel: Parcel): ActivityDetail {
            return ActivityDetail(
                id = parcel.readString()!!,
                ownerId = parcel.readString()!!,
                ownerName = parcel.readString()!!,
                adviserId = parcel.readString()!!,
                adviserName = parcel.readString()!!,
                topic = parcel.readString(),
                content = ActivityContent.CREATOR.createFromParcel(parcel),
                startDate = parcel.readString()!!,
                periodStart = parcel.readString()!!,
                periodEnd = parcel.readString()!!,
                createAt = parcel.readString()!!,
                area = parcel.readString()!!,
                addr = parcel.readString()!!,
                participants = parcel.createStringArrayList()!!,
                participantSize = parcel.readInt(),
                participantLimit = parcel.readInt(),
                signUp = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ActivityDetail?> {
            return arrayOfNulls(size)
        }
    }
}
