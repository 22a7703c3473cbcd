/*
 * Holds one tag with an optional list of TagUser entries and an integer type, and can be passed
 * through a Parcel or Java serialization. writeToParcel and CREATOR use the same field order: tag,
 * a presence flag, the list size, each user, then type. Equality and hashing look only at tag and
 * type. getLetter computes a display letter from the tag through CharacterParser and caches it in
 * a transient field, so that value is not serialized.
 */
package com.syvonix.finochat.model.tags

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.util.CharacterParser
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@SuppressLint("ParcelCreator")
class TagResult(
        @SerializedName("tag")
        val tag: String?,
        @SerializedName("result")
        val result: ArrayList<TagUser>?,
        @SerializedName("type")
        val type: Int
): Parcelable, Serializable {
    /**
     * Cache for getLetter; because it is transient, a deserialized instance starts with null here
     * and recomputes the letter on first use.
     */
    @Transient
    private var firstLetter: String? = ""

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TagResult> = object : Parcelable.Creator<TagResult> {
            override fun createFromParcel(source: Parcel): TagResult {
                val tag = source.readString()
                // The read order must match writeToParcel exactly, and a flag of 0 restores a null
                // list rather than an empty one.
                val result = if (source.readInt() != 0) {
                    var size = source.readInt()
                    val list = ArrayList<TagUser>(size)
                    while (size != 0) {
                        list.add(TagUser.CREATOR.createFromParcel(source) as TagUser)
                        size--
                    }
                    list
                } else {
                    null
                }
                return TagResult(tag, result, source.readInt())
            }

            override fun newArray(size: Int): Array<TagResult?> = arrayOfNulls(size)
        }

        const val TAG_RESULT_TYPE_CUST = 1
        const val TAG_RESULT_TYPE_SYS = 2
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
        // The 0/1 flag lets a null list be told apart from an empty list when it is read back.
        if (result == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(result.size)
            for (item in result) {
                item.writeToParcel(parcel, 0)
            }
        }
        parcel.writeInt(type)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is TagResult) return false
        // The result list is ignored, so two instances with the same tag and type are equal even
        // if their users differ.
        return tag == other.tag && type == other.type
    }

    override fun hashCode(): Int {
        if(tag != null) {
            // For example, tag "a" with type 1 gives 97 + 1 * 31 = 128.
            return tag.hashCode() + type.hashCode() * 31
        }

        return super.hashCode()
    }

    fun getLetter(): String {
        // A blank cached value counts as missing, so the conversion runs again on each call until
        // it gives a non-blank string; a null tag is converted as an empty string.
        if (firstLetter.isNullOrBlank()) {
            firstLetter = CharacterParser.getInstance().convert(tag?.toLowerCase() ?: "").toUpperCase()
        }

        return firstLetter ?: ""
    }
}
