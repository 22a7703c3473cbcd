/*
 * Holds a finish time plus an optional status, timestamps and priority, and makes them Parcelable.
 * Each nullable field is written as an int flag, 1 for present or 0 for absent, followed by the
 * value only when present. createFromParcel must read flags and values in exactly the writer's
 * order.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class Ownership(
    var finish_time: Long,

    var status: Int?,

    val last_update_time: Long?,

    val create_time: Long?,

    val priority: Int?) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Ownership> = Creator()
    }

    class Creator : Parcelable.Creator<Ownership> {
        /**
         * Each branch reads a flag and reads the value only when the flag is non-zero; for
         * example, status 3 travels as 1 then 3, while a null status travels as 0 alone.
         */
        override fun createFromParcel(`in`: Parcel): Ownership {
            return Ownership(
                `in`.readLong(),
                if (`in`.readInt() != 0) `in`.readInt() else null,
                if (`in`.readInt() != 0) `in`.readLong() else null,
                if (`in`.readInt() != 0) `in`.readLong() else null,
                if (`in`.readInt() != 0) `in`.readInt() else null)
        }

        override fun newArray(size: Int): Array<Ownership?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(finish_time)
        // status is a var, so it is copied into a local first to let the null check smart-cast it.
        val status = this.status
        if(status != null){
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        else{
            parcel.writeInt(0)
        }

        // last_update_time is a val, so it smart-casts here without a local copy.
        if(last_update_time != null){
            parcel.writeInt(1)
            parcel.writeLong(last_update_time)
        }
        else{
            parcel.writeInt(0)
        }

        if(create_time != null){
            parcel.writeInt(1)
            parcel.writeLong(create_time)
        }
        else{
            parcel.writeInt(0)
        }

        if(priority != null){
            parcel.writeInt(1)
            parcel.writeInt(priority)
        }
        else{
            parcel.writeInt(0)
        }
    }
}
