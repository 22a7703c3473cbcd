/*
 * Describes a poster template and makes it Parcelable so it can be passed through an Android
 * Parcel; writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class Template(val templateId: String,
                    val title: String,
                    val posterTypeId: Int,
                    val logo: String?,
                    val background: String,
                    val creator: String,
                    val createTime: Long,
                    val updateTime: Long,
                    val top: Boolean) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(templateId)
        parcel.writeString(title)
        parcel.writeInt(posterTypeId)
        parcel.writeString(logo)
        parcel.writeString(background)
        parcel.writeString(creator)
        parcel.writeLong(createTime)
        parcel.writeLong(updateTime)
        // top is stored as an int, 1 for true and 0 for false, and createFromParcel treats any
        // non-zero value as true.
        parcel.writeInt(if (top) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Template> = object : Parcelable.Creator<Template> {
            override fun createFromParcel(parcel: Parcel): Template {
                // Reads fields in the exact order writeToParcel wrote them; each !! asserts
                // non-null, so a null string in any field except logo throws NullPointerException.
                return Template(parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Template?> {
                return arrayOfNulls(size)
            }
        }
    }
}
