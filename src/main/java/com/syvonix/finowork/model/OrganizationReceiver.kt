/*
 * Pairs a group id with a name and makes the pair Parcelable by writing and reading the two
 * strings in one fixed order.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class OrganizationReceiver(
    val groupId: String,
    val name: String
) : Parcelable{

    companion object {
        @JvmField val CREATOR = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
        parcel.writeString(name)
    }

    class Creator: Parcelable.Creator<OrganizationReceiver> {
        override fun newArray(size: Int): Array<OrganizationReceiver?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads groupId first, then name, matching writeToParcel; !! throws if the parcel holds a
         * null string.
         */
        override fun createFromParcel(`in`: Parcel): OrganizationReceiver {
            return OrganizationReceiver(
                `in`.readString()!!,
                `in`.readString()!!)
        }

    }
}
