/*
 * Holds one space entry as a Parcelable record whose JSON content is parsed into a message on
 * demand and whose type string is matched against fixed lists to tell media from text.
 * writeToParcel and CREATOR must handle the fields in the same order, with an int presence flag
 * written before traceable and before securityWall. The parsed message is kept in a body property,
 * so equals, copy and parcelling leave it out, and every new or unparcelled instance parses again.
 */
package com.syvonix.finochat.model.space

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonParser
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

data class SpaceFile(
        val index: Long,
        val event: String?,
        val netdiskID: String,
        val operator: String?,
        val type: String,
        val content: String?,
        val owner: String?,
        val from: String?,
        var `public`: Boolean,
        var traceable: Boolean?,
        val timestamp: Long,
        var tag: List<String>?,
        var securityWall: SecurityWall?
) : Parcelable {

    companion object {

        /**
         * isMedia and isText need an exact match against these lists, so a type in neither list
         * makes both return false.
         */
        val mediaMessageType = listOf("m.video", "m.file", "m.image")

        val textMessageType = listOf("m.alert", "m.text")

        const val EVENT_INSERT = "insert"

        const val EVENT_UPDATE = "update"

        const val EVENT_DELETE = "delete"

        @JvmField
        val CREATOR = object : Parcelable.Creator<SpaceFile> {
            override fun createFromParcel(parcel: Parcel): SpaceFile {
                return SpaceFile(
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        parcel.readLong(),
                        parcel.createStringArrayList(),
                        if (parcel.readInt() == 0) null else SecurityWall.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<SpaceFile?> {
                return arrayOfNulls(size)
            }
        }
    }

    private var cachedMessage: Message? = null

    fun <T : Message> getMessage(): T? {
        if (cachedMessage == null) {
            // Any parse failure is caught and stores null, so a later call tries the parse again
            // instead of keeping the failure.
            cachedMessage = try {
                val message = JsonUtils.toMessage(JsonParser().parse(content))
                (message as? MediaMessage)?.setUrl(null, netdiskID)
                message
            } catch (e: Exception) {
                null
            }
        }
        // The cast to T is unchecked after erasure, so asking for a T that differs from the parsed
        // type fails at the caller, not here.
        @Suppress("UNCHECKED_CAST")
        return cachedMessage as? T
    }

    fun isMedia() = mediaMessageType.contains(type)

    fun isText() = textMessageType.contains(type)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(index)
        dest.writeString(event)
        dest.writeString(netdiskID)
        dest.writeString(operator)
        dest.writeString(type)
        dest.writeString(content)
        dest.writeString(owner)
        dest.writeString(from)
        dest.writeInt(if (`public`) 1 else 0)
        if (traceable != null) {
            dest.writeInt(1)
            dest.writeInt(if (traceable == true) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeLong(timestamp)
        dest.writeStringList(tag)
        if (securityWall != null) {
            dest.writeInt(1)
            securityWall?.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

}
