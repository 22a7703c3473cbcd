/*
 * Carries a display name, a map from keys to tag lists and a list of user IDs across a Parcel in a
 * hand-written format. Each nullable collection is written as a presence flag, then a size, then
 * its entries, and CREATOR reads them back in that exact order, so changing one side alone
 * misreads every later value.
 */
package com.syvonix.finochat.model.space

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class TagSync(
    var display_name: String? = "",
    var tag_info: HashMap<String, ArrayList<String>>? = hashMapOf(),
    var userId: ArrayList<String>? = arrayListOf()
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(display_name)
        // For example, {"a": ["x", "y"]} is written as 1, 1, "a", 2, "x", "y"; an empty map as 1,
        // 0; and null as 0, which reads back as null rather than empty.
        if (tag_info != null) {
            dest.writeInt(1)
            tag_info?.let {
                dest.writeInt(it.size)
                it.forEach { (key, value) ->
                    dest.writeString(key)
                    dest.writeInt(value.size)
                    value.forEach { tag -> dest.writeString(tag) }
                }
            }
        } else {
            dest.writeInt(0)
        }
        if (userId != null) {
            dest.writeInt(1)
            userId?.let {
                dest.writeInt(it.size)
                it.forEach { id -> dest.writeString(id) }
            }
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TagSync> {
            override fun createFromParcel(parcel: Parcel): TagSync {
                // Constructor arguments are evaluated left to right, so the name, the map and the
                // list are read in the order they were written.
                return TagSync(
                    parcel.readString(), if (parcel.readInt() != 0) {
                        val mapSize = parcel.readInt()
                        val map = HashMap<String, ArrayList<String>>(mapSize)
                        repeat(mapSize) {
                            val key = parcel.readString()
                            val valueSize = parcel.readInt()
                            val value = ArrayList<String>(valueSize)
                            repeat(valueSize) { value.add(parcel.readString()) }
                            map[key] = value
                        }
                        map
                    } else null, if (parcel.readInt() != 0) {
                        val listSize = parcel.readInt()
                        val s = ArrayList<String>(listSize)
                        repeat(listSize) { s.add(parcel.readString()) }
                        s
                    } else null
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<TagSync>(size)
        }
    }
}
