/*
 * Kotlin extensions on SDK message and event models: attachment size, the wire session id, a
 * notification title, a text-type check, and conversion of image or video events into
 * MediaViewerData for the media viewer. Each helper reads only the object it extends, and event
 * content is parsed with JsonUtils.toMessage where a Message is needed.
 */
@file:JvmName("MessageExtensionsKt")

package com.syvonix.finochat.repository.matrix

import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.util.ChatHelper
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils

/**
 * MediaMessage的附件大小
 */
fun MediaMessage.mediaSize(): Long? = when (this) {
    is ImageMessage -> this.info.size
    is VideoMessage -> this.info.size
    is FileMessage -> this.info.size
    else -> 0
}

/**
 * 消息的sessionId
 */
fun Event.sessionId(): String? {
    // Reads session_id only when wireContent is a JSON object; a missing key or non-object content
    // gives null.
    wireContent?.takeIf { it.isJsonObject }?.asJsonObject?.get("session_id")
        ?.let { return it.asString }
    return null
}

/**
 * 消息通知title
 */
fun Message.displayTitle(): String? = when (this) {
    is LocationMessage -> this.info.name
    is UrlMessage -> this.info.title
    else -> body
}

/**
 * 将消息对象转为MediaViewerData用于媒体的查看
 */
fun Event.toMediaViewerData(): MediaViewerData? {
    val message = JsonUtils.toMessage(this.content)

    // When MessageFlagsKt.hasFlag reports flag 2 on the message, no viewer data is built.
    if (MessageFlagsKt.hasFlag(message, 2)) {
        return null
    }

    if (message.msgtype == Message.MSGTYPE_IMAGE) {
        val imageMessage = message as ImageMessage

        // Shows the thumbnail, with the thumbnail's file info, when one exists; otherwise it shows
        // the full image URL with the image's own file.
        val (urlToDisplay, fileInfo) = if (imageMessage.getThumbnailUrl() == null) {
            Pair(imageMessage.getUrl(), imageMessage.file)
        } else {
            Pair(imageMessage.getThumbnailUrl(), imageMessage.info?.thumbnail_file)
        }

        // The full URL falls back to an empty string, and the thumbnail mimetype slot stays null
        // for images.
        return MediaViewerData(
            ChatHelper.toJson(message),
            message.msgtype!!,
            imageMessage.getUrl() ?: "",
            imageMessage.getMimeType(),
            imageMessage.file,
            urlToDisplay,
            null,
            fileInfo,
            message.body,
            eventId,
            null,
            null,
            null
        )
    } else if (message.msgtype == Message.MSGTYPE_VIDEO) {
        val videoMessage = message as VideoMessage

        // For video, the display URL, mimetype and file always come from the thumbnail fields,
        // even when they are null.
        return MediaViewerData(
            ChatHelper.toJson(message),
            message.msgtype!!,
            videoMessage.getUrl(),
            videoMessage.info?.mimetype,
            videoMessage.file,
            videoMessage.getThumbnailUrl(),
            videoMessage.info?.thumbnail_info?.mimetype,
            videoMessage.info?.thumbnail_file,
            message.body,
            eventId,
            null,
            null,
            null
        )
    }
    // Any message type other than image or video yields null.
    return null
}

/**
 * Counts m.alert and plain text as text types; a null msgtype is not text.
 */
fun Message.isTextMessage(): Boolean {
    return listOf(
        "m.alert", Message.MSGTYPE_TEXT
    ).contains(msgtype)
}
