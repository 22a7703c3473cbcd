package com.syvonix.finochatmessage.create.content

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The creation content of a new group room (sent in the room's create event): the room kind and,
 * for secret rooms, what members may do with its messages. The keys are the room-state flags the
 * room is read back with.
 */
data class RoomCreationContent @JvmOverloads constructor(
        @SerializedName("type") var type: Int = 1,
        @SerializedName("is_secret") var secret: Boolean = false,
        @SerializedName("enable_forward") @set:JvmName("setEnableForward") var forward: Boolean = true,
        @SerializedName("enable_favorite") @set:JvmName("setEnableFavorite") var favorite: Boolean = true,
        @SerializedName("enable_snapshot") var snapshot: Boolean = true,
        @SerializedName("enable_watermark") var watermark: Boolean = false) : Parcelable {

    fun isSecure(): Boolean = secret

    fun forbidForward(): Boolean = !forward

    fun forbidCollect(): Boolean = !favorite

    /** The room type chooser stores whether forwarding is forbidden (RoomCreateTypeViewModel.setDirect). */
    fun setForward(forbid: Boolean) {
        forward = !forbid
    }

    /** The room type chooser stores whether collecting is forbidden (RoomCreateTypeViewModel.setHistoryVisible). */
    fun setFavorite(forbid: Boolean) {
        favorite = !forbid
    }

    fun showScreenShot(): Boolean = snapshot

    fun watermark(): Boolean = watermark

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeInt(if (secret) 1 else 0)
        dest.writeInt(if (forward) 1 else 0)
        dest.writeInt(if (favorite) 1 else 0)
        dest.writeInt(if (snapshot) 1 else 0)
        dest.writeInt(if (watermark) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoomCreationContent> {
            override fun createFromParcel(source: Parcel) = RoomCreationContent(source.readInt(),
                    source.readInt() == 1, source.readInt() == 1, source.readInt() == 1,
                    source.readInt() == 1, source.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<RoomCreationContent>(size)
        }
    }
}
