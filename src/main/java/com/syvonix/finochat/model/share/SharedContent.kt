/*
 * Wraps one optional text string so it can be passed between Android components as a Parcelable.
 * writeToParcel stores only that string, and the nested Creator reads it back in the same single
 * step.
 */
package com.syvonix.finochat.model.share

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * This data class contains the information for sharing text.
 */
@SuppressLint("ParcelCreator")
data class SharedContent
    /**
     * JvmOverloads also gives Java callers a no-argument constructor, which sets content to an
     * empty string rather than null.
     */
    @JvmOverloads constructor(var content: String? = "") : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharedContent> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.content)
    }

    class Creator : Parcelable.Creator<SharedContent> {
        override fun createFromParcel(`in`: Parcel): SharedContent {
            return SharedContent(`in`.readString())
        }

        override fun newArray(size: Int): Array<SharedContent?> {
            return arrayOfNulls(size)
        }

    }
}
