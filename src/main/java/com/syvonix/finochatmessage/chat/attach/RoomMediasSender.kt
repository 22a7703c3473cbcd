package com.syvonix.finochatmessage.chat.attach

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.syvonix.finochat.repository.message.MessageSender
import com.syvonix.finochat.repository.upload.ResourceUtils
import com.syvonix.finochat.repository.upload.UploadItem
import com.syvonix.finochat.repository.upload.UploadListener
import com.syvonix.finochat.services.ServiceLocator
import java.util.concurrent.Executors

/**
 * Sends picked, captured or recorded media into the room through the room's message sender: the
 * file is uploaded to the homeserver's media store and a local row stands for it until it is sent.
 * Images go as m.image, videos as m.video, voice clips as m.audio and anything else as m.file.
 * A video's thumbnail is cut on a worker thread first; its send then runs on the main thread.
 */
class RoomMediasSender(private val context: Context, private val sender: () -> MessageSender?) {

    /** Told on the main thread once an item has been handed to the room's sender. */
    interface Callback {
        fun onMediaSent(filePath: String)
    }

    companion object {
        const val MEDIA_FILE = 0
        const val MEDIA_IMAGE = 1
        const val MEDIA_VIDEO = 2
        const val MEDIA_AUDIO = 3

        private val thumbnailWorker = Executors.newSingleThreadExecutor()

        /** Hands one prepared item to the room's sender by its media type. */
        @JvmStatic
        fun sendMedia(sender: RoomMediasSender, filePath: String, fileName: String, uploadRequest: UploadItem,
                      uploadListener: UploadListener?, mediaType: Int, mimeType: String?, thumbPath: String?,
                      isVideo: Boolean, callback: Callback?) {
            val messageSender = sender.sender() ?: return
            when {
                mediaType == MEDIA_AUDIO -> messageSender.uploadFileContent(filePath, mimeType ?: "audio/amr", fileName, uploadRequest.isVoice)
                mediaType == MEDIA_IMAGE -> messageSender.uploadImageContent(null, null, filePath, fileName, mimeType, false)
                isVideo -> messageSender.sendVideo(filePath, thumbPath, fileName, mimeType ?: "video/mp4", 0)
                else -> messageSender.uploadFileContent(filePath, mimeType, fileName, false)
            }
            callback?.onMediaSent(filePath)
        }
    }

    fun sendMedia(item: UploadItem) {
        val mimeType = item.getMimeType(context)
        val fileName = item.getFileName(context) ?: Uri.parse(item.filePath).lastPathSegment ?: ""
        // The sender reads files only: picked content (album, file picker, camera provider) is copied into the media cache first.
        val filePath = if (Uri.parse(item.filePath).scheme != "content") item.filePath else ResourceUtils.openResource(context, Uri.parse(item.filePath), mimeType)
                ?.let { media -> ServiceLocator.getInstance().sessionManager.currentSession?.mediasCache?.saveMedia(media.stream, null, mimeType).also { media.close() } } ?: item.filePath
        val mediaType = when {
            item.isVoice -> MEDIA_AUDIO
            mimeType != null && mimeType.startsWith("image/") -> MEDIA_IMAGE
            mimeType != null && mimeType.startsWith("video/") -> MEDIA_VIDEO
            else -> MEDIA_FILE
        }
        if (mediaType != MEDIA_VIDEO) {
            RoomMediasSenderRunnable(this, filePath, fileName, item, null, mediaType, mimeType, null, false, null).run()
            return
        }
        val main = Handler(Looper.getMainLooper())
        thumbnailWorker.execute {
            val thumbPath = sender()?.saveVideoThumbnail(filePath)
            main.post(RoomMediasSenderRunnable(this, filePath, fileName, item, null, mediaType, mimeType, thumbPath, true, null))
        }
    }

    fun sendMedias(items: List<UploadItem>) {
        items.forEach { sendMedia(it) }
    }
}
