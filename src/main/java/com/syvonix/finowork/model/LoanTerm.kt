/*
 * Parcelable pair of optional integer bounds, min and max. Each bound is written as a flag int,
 * followed by the value only when it is non-null. Creator reads them back in the same min-then-max
 * order.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class LoanTerm(
        val min: Int?,
        val max: Int?): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (min != null) {
            parcel.writeInt(1)
            parcel.writeInt(min)
        } else {
            parcel.writeInt(0)
        }
        if (max != null) {
            parcel.writeInt(1)
            parcel.writeInt(max)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<LoanTerm> {
        override fun createFromParcel(parcel: Parcel): LoanTerm {
            // Both bounds null writes just 0, 0. Min 3 with max null writes 1, 3, 0, so the reader
            // takes three ints.
            return LoanTerm(
                if (parcel.readInt()!=0) {parcel.readInt()} else null,
                if (parcel.readInt()!=0) {parcel.readInt()} else null)
        }

        override fun newArray(size: Int): Array<LoanTerm?> {
            return kotlin.arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoanTerm> = Creator()
    }
}
