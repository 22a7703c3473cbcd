/*
 * Describes a file attached to a notice and turns it into a media message from the messaging SDK,
 * with toMessage copying the id into the url, the name into the body, and the mimetype and size
 * into the info object. It can also cross an Android Parcel, and the Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable
import org.gallarel.androidsdk.rest.model.message.FileInfo
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageInfo
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message

data class NoticeFile(
        val msgtype: String,
        val name: String,
        val mimetype: String,
        val size: Long,
        val id: String
) : Parcelable {
    /**
     * Reads msgtype, name, mimetype, size as a long, then id, matching writeToParcel field for
     * field.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readLong(),
        source.readString()
    )

    override fun describeContents() = 0

    fun toMessage(): Message {
        var message: MediaMessage
        // Only a msgtype equal to the SDK's image constant builds an ImageMessage with ImageInfo;
        // any other value, including unknown types, falls back to a FileMessage with FileInfo.
        when (msgtype) {
            Message.MSGTYPE_IMAGE -> {
                message = ImageMessage().apply {
                    // The original msgtype is kept rather than a fixed value, so the message
                    // reports the same type the notice stored.
                    this.msgtype = this@NoticeFile.msgtype
                    this.url = this@NoticeFile.id
                    this.info = ImageInfo().apply {
                        this.mimetype = this@NoticeFile.mimetype
                        this.size = this@NoticeFile.size
                    }
                    this.body = this@NoticeFile.name
                }
            }
            else -> {
                message = FileMessage().apply {
                    this.msgtype = this@NoticeFile.msgtype
                    this.url = this@NoticeFile.id
                    this.info = FileInfo().apply {
                        this.mimetype = this@NoticeFile.mimetype
                        this.size = this@NoticeFile.size
                    }
                    this.body = this@NoticeFile.name
                }
            }
        }
        return message
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoticeFile> = object : Parcelable.Creator<NoticeFile> {
            override fun createFromParcel(source: Parcel): NoticeFile = NoticeFile(source)
            override fun newArray(size: Int): Array<NoticeFile?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(msgtype)
        writeString(name)
        writeString(mimetype)
        writeLong(size)
        writeString(id)
    }
}
