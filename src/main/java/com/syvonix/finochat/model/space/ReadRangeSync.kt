/*
 * Carries a list of user ids and an InfoSync record as a Parcelable that can also be posted as a
 * BusEvent. writeToParcel puts a 1/0 presence marker before each field, so a null field and an
 * empty list stay distinct after a round trip. Creator.createFromParcel reads the same markers in
 * the same order. Any change to one side must be matched on the other.
 */
package com.syvonix.finochat.model.space

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.repository.event.BusEvent

/**
 * Lint's ParcelCreator check is silenced; the companion object below supplies the CREATOR field.
 */
@SuppressLint("ParcelCreator")
data class ReadRangeSync(
    var userList: ArrayList<String>? = ArrayList(),
    var info: InfoSync? = InfoSync()
) :
    Parcelable, BusEvent {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val userListVar = userList
        if (userListVar != null) {
            // Layout for a present list is marker 1, size, then each string; for ["a","b"] that is
            // 1, 2, "a", "b".
            parcel.writeInt(1)
            parcel.writeInt(userListVar.size)
            for (it in userListVar) {
                parcel.writeString(it)
            }
        } else {
            parcel.writeInt(0)
        }
        val infoVar = info
        if (infoVar != null) {
            parcel.writeInt(1)
            // InfoSync writes itself inline right after its marker, so the reader must call
            // InfoSync.CREATOR at exactly this point.
            infoVar.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<ReadRangeSync> {

        override fun createFromParcel(`in`: Parcel): ReadRangeSync {
            val userList = if (`in`.readInt() != 0) {
                val size = `in`.readInt()
                val list = ArrayList<String>(size)
                // The index is unused; the loop just runs size times, and size 0 gives an empty,
                // non-null list.
                for (index in size downTo 1) {
                    list.add(`in`.readString())
                }
                list
            } else {
                null
            }
            // This read must come after all list strings, mirroring the write order above.
            val info = if (`in`.readInt() != 0) {
                InfoSync.CREATOR.createFromParcel(`in`)
            } else {
                null
            }
            return ReadRangeSync(userList, info)
        }

        override fun newArray(size: Int): Array<ReadRangeSync?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ReadRangeSync> = Creator()
    }
}
