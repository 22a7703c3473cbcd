/*
 * Bundles the tag, contact and group sync data into one Parcelable. Each part is written as a 1 or
 * 0 presence flag followed by that part's own parcel layout. createFromParcel reads the three
 * flags and bodies back in the same order: tag, contact, group.
 */
package com.syvonix.finochat.model.space

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class InfoSync(var tag: TagSync? = TagSync(), var contact: ContactSync? = ContactSync(), var group: GroupSync? = GroupSync()) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        tag?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        contact?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        group?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InfoSync> {
        override fun createFromParcel(parcel: Parcel): InfoSync {

            // Kotlin evaluates arguments left to right, so each flag is read just before its body.
            // A 0 gives null, not the default empty instance.
            return InfoSync(
                if (parcel.readInt() != 0) TagSync.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) ContactSync.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) GroupSync.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<InfoSync?> {
            return arrayOfNulls(size)
        }
    }
}
