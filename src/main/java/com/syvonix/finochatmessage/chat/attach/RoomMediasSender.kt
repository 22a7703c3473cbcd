package com.syvonix.finochatmessage.chat.attach

import android.content.Context
import android.net.Uri
import com.syvonix.finochat.repository.message.MessageSender
import com.syvonix.finochat.repository.upload.UploadItem

/**
 * Sends picked, captured or recorded media into the room through the room's message sender: the
 * file is uploaded to the homeserver's media store and a local row stands for it until it is sent.
 * Images go as m.image, videos as m.video, voice clips as m.audio and anything else as m.file.
 */
class RoomMediasSender(private val context: Context, private val sender: () -> MessageSender?) {

    fun sendMedia(item: UploadItem) {
        val messageSender = sender() ?: return
        val mimeType = item.getMimeType(context)
        val fileName = item.getFileName(context) ?: Uri.parse(item.filePath).lastPathSegment ?: ""
        when {
            item.isVoice -> messageSender.uploadFileContent(item.filePath, mimeType ?: "audio/amr", fileName, true)
            mimeType != null && mimeType.startsWith("image/") ->
                messageSender.uploadImageContent(null, null, item.filePath, fileName, mimeType, false)
            mimeType != null && mimeType.startsWith("video/") ->
                messageSender.sendVideo(item.filePath, messageSender.saveVideoThumbnail(item.filePath), fileName, mimeType, 0)
            else -> messageSender.uploadFileContent(item.filePath, mimeType, fileName, false)
        }
    }

    fun sendMedias(items: List<UploadItem>) {
        items.forEach { sendMedia(it) }
    }
}
