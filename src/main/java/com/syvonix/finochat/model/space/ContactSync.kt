/*
 * Makes a display name and an optional list of string lists parcelable. writeToParcel writes the
 * name, a presence flag, then each size before its strings; createFromParcel must read them back
 * in that same order.
 */
package com.syvonix.finochat.model.space

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class ContactSync(var display_name: String? = "",
                       var contact_info: ArrayList<ArrayList<String>>? = ArrayList(2)
                       ) :
    Parcelable {

    companion object  {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactSync> = object : Parcelable.Creator<ContactSync> {

            override fun createFromParcel(source: Parcel): ContactSync {
                return ContactSync(source.readString(),
                    // First, check if the next object exists.
                    if (source.readInt() != 0) {
                        (0 until source.readInt()).map {
                            (0 until source.readInt()).mapTo(ArrayList()) { source.readString() }
                        }.toCollection(ArrayList())
                    } else {
                        null
                    })
            }

            override fun newArray(size: Int): Array<ContactSync?> {
                return arrayOfNulls(size)
            }
        }
    }


    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.display_name)
        if (contact_info != null) {
            dest.writeInt(1)
            dest.writeInt(contact_info!!.size)
            contact_info!!.forEach { list ->
                dest.writeInt(list.size)
                list.forEach { dest.writeString(it) }
            }
        } else {
            // A 0 flag makes the reader return null rather than an empty list.
            dest.writeInt(0)
        }
    }


}
