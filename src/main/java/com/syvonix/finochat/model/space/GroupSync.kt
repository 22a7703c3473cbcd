/*
 * Holds a display name, a map from string keys to string lists, and a list of user IDs, and writes
 * them to an Android Parcel by hand. writeToParcel emits the fields in a fixed order and puts a 1
 * or 0 presence flag and a count before each nullable collection. CREATOR.createFromParcel reads
 * that same sequence back, so the two methods must be changed together.
 */
package com.syvonix.finochat.model.space

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.HashMap

@SuppressLint("ParcelCreator")
data class GroupSync(
    var display_name: String? = "",
    var group_info: HashMap<String, ArrayList<String>>? = HashMap(),
    var userId: ArrayList<String>? = ArrayList()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(display_name)

        // For example, {"a": ["x", "y"]} is written as 1, 1, "a", 2, "x", "y", and a null map is
        // written as a single 0.
        group_info?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for ((key, value) in it) {
                parcel.writeString(key)
                parcel.writeInt(value.size)
                for (listItem in value) {
                    parcel.writeString(listItem)
                }
            }
        } ?: parcel.writeInt(0)

        // The user IDs use the same layout as the map: flag, count, then each ID. An empty list
        // gives 1, 0 and null gives 0.
        userId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (user in it) {
                parcel.writeString(user)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupSync> {
        override fun createFromParcel(parcel: Parcel): GroupSync {
            val display_name: String? = parcel.readString()
            var group_info: HashMap<String, ArrayList<String>>? = null
            // A zero flag leaves the map null rather than empty, so the null the writer saw is
            // kept instead of the constructor's empty default.
            if (parcel.readInt() != 0) {
                var group_info_size = parcel.readInt()
                group_info = HashMap(group_info_size)
                while (group_info_size != 0) {
                    val key = parcel.readString()
                    var value_size = parcel.readInt()
                    val listValue = ArrayList<String>(value_size)
                    // Each list's own count, read just before its items, decides how many strings
                    // belong to this key before the next key starts.
                    while (value_size!=0) {
                        listValue.add(parcel.readString())
                        value_size--
                    }
                    group_info.put(key, listValue)
                    group_info_size--
                }
            }
            var userId: ArrayList<String>? = null
            if (parcel.readInt() != 0) {
                var userId_size = parcel.readInt()
                userId = ArrayList(userId_size)
                while (userId_size != 0) {
                    userId.add(parcel.readString())
                    userId_size--
                }
            }
            return GroupSync(display_name, group_info, userId)
        }

        override fun newArray(size: Int): Array<GroupSync?> {
            return arrayOfNulls(size)
        }
    }

}
