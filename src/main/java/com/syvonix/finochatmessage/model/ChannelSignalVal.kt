/*
 * Carries an inviter and a room id across Android Parcel boundaries. writeToParcel writes inviter
 * and then roomId, and the Parcel constructor reads them back in that same order. The two must
 * stay in step, or the fields swap or shift. CREATOR hands that constructor to the platform.
 */
package com.syvonix.finochatmessage.model

import android.os.Parcel
import android.os.Parcelable

data class ChannelSignalVal(val inviter: String, val roomId: String) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(inviter)
        writeString(roomId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelSignalVal> = object : Parcelable.Creator<ChannelSignalVal> {
            override fun createFromParcel(source: Parcel): ChannelSignalVal = ChannelSignalVal(source)
            override fun newArray(size: Int): Array<ChannelSignalVal?> = arrayOfNulls(size)
        }
    }
}
