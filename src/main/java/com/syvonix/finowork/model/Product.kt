/*
 * Carries one financial product's fields and flattens them into and out of an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel reads them back
 * in that same order, so the two must always change together. Each nullable number and nested term
 * is preceded by an int flag, 1 when present and 0 when absent, which tells the reader whether a
 * value follows.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class Product(
    val id: String,
    val creator: String,
    val type: String,
    val name: String,
    val code: String,
    val incomeType: String?,
    val incomeIndex: Double,
    val tags: List<String>?,
    val depositInterestRate: Double?,
    val depositTerm: DepositTerm?,
    val purchaseAmount: Double?,
    val loanAmount: Double?,
    val loanRates: Double?,
    val loanTerm: LoanTerm?,
    val condition: String?,
    val advantage: String?,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            // Arguments are positional and must follow the write order exactly, since a mismatch
            // would shift every later read onto the wrong bytes. The first five strings are
            // asserted non-null, so a null in those slots throws.
            return Product(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readDouble()!!,
                parcel.createStringArrayList(),
                if (parcel.readInt()!! != 0) parcel.readDouble()!! else null,
                if (parcel.readInt()!! != 0) DepositTerm.createFromParcel(parcel) else null,
                if (parcel.readInt()!! != 0) parcel.readDouble()!! else null,
                if (parcel.readInt()!! != 0) parcel.readDouble()!! else null,
                if (parcel.readInt()!! != 0) parcel.readDouble()!! else null,
                if (parcel.readInt()!! != 0) LoanTerm.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of nulls of the requested length for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(creator)
            writeString(type)
            writeString(name)
            writeString(code)
            writeString(incomeType)
            writeDouble(incomeIndex)
            writeStringList(tags)
            // Presence flag: a null depositInterestRate writes only 0, so the reader skips
            // readDouble and passes null to the constructor.
            if (depositInterestRate != null) {
                writeInt(1)
                writeDouble(depositInterestRate)
            } else {
                writeInt(0)
            }
            if (depositTerm != null) {
                writeInt(1)
                // The nested term writes its own fields inline, right after its flag, before the
                // next field.
                depositTerm.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            if (purchaseAmount != null) {
                writeInt(1)
                writeDouble(purchaseAmount)
            } else {
                writeInt(0)
            }
            if (loanAmount != null) {
                writeInt(1)
                writeDouble(loanAmount)
            } else {
                writeInt(0)
            }
            if (loanRates != null) {
                writeInt(1)
                writeDouble(loanRates)
            } else {
                writeInt(0)
            }
            if (loanTerm != null) {
                writeInt(1)
                loanTerm.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            // These trailing strings need no flag, because writeString and readString already
            // carry null.
            writeString(condition)
            writeString(advantage)
        }
    }
}
