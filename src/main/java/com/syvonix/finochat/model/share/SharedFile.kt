/*
 * Carries a list of upload items through a Parcel, together with an optional space file, traceable
 * flag and security wall. writeToParcel writes the list size and then each item. For each optional
 * field it writes a 1 or 0 presence marker, followed by that field's data only when it is present.
 * The nested Creator reads these values back in exactly that order, so both methods must change
 * together, or later fields are read from the wrong positions.
 */
package com.syvonix.finochat.model.share

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.model.space.SecurityWall
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.repository.upload.UploadItem

/**
 * This data class contains the information for sharing files.
 */
@SuppressLint("ParcelCreator")
data class SharedFile(
        val sharedData: ArrayList<UploadItem>,
        val spaceFile: SpaceFile? = null,
        val isTraceable: Boolean? = false,
        val securityWall: SecurityWall? = null
    ) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharedFile> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count comes first so createFromParcel knows how many items to read; an empty list
        // writes just 0.
        dest.writeInt(sharedData.size)
        for (it in sharedData) {
            dest.writeParcelable(it, flags)
        }

        if (spaceFile != null) {
            dest.writeInt(1)
            spaceFile.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        // When set, the Boolean takes two ints: true writes 1 then 1, false writes 1 then 0, and
        // null writes a single 0.
        if (isTraceable != null) {
            dest.writeInt(1)
            dest.writeInt(if (isTraceable) 1 else 0)
        } else {
            dest.writeInt(0)
        }

        if (securityWall != null) {
            dest.writeInt(1)
            securityWall.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<SharedFile> {
        override fun createFromParcel(parcel: Parcel): SharedFile {
            val size = parcel.readInt()
            val data = ArrayList<UploadItem>(size)
            repeat(size) {
                val u = parcel.readParcelable<UploadItem>(SharedFile::class.java.classLoader)
                data.add(u)
            }

            val hasSpaceFile = parcel.readInt()
            var spaceFile: SpaceFile? = null
            if (hasSpaceFile != 0) {
                spaceFile = SpaceFile.CREATOR.createFromParcel(parcel)
            }

            val traceableInt = parcel.readInt()
            var traceable: Boolean? = null
            if (traceableInt != 0) {
                // Reached only when the presence marker was nonzero, so a null flag consumes one
                // int and a set flag consumes two.
                traceable = parcel.readInt() != 0
            }

            val hasSecurityWall = parcel.readInt()
            var securityWall: SecurityWall? = null
            if (hasSecurityWall != 0) {
                securityWall = SecurityWall.CREATOR.createFromParcel(parcel)
            }

            return SharedFile(data, spaceFile, traceable, securityWall)
        }

        override fun newArray(size: Int): Array<SharedFile?> {
            return arrayOfNulls(size)
        }

    }
}
