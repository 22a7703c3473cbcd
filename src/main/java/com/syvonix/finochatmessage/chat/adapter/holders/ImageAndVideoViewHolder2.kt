/*
 * Shows a chat message that holds an image or a video as a thumbnail, as an encryption icon, or as
 * an empty invisible cell. bind parses the event content into a message and sets the view states
 * from its flag and msgtype. It then hands the chosen URL and optional EncryptedFileInfo to
 * loadImage. loadImage sends encrypted media through the session's media cache and plain media
 * through the shared image loader. Taps reach the caller's onClick through a throttled RxView
 * stream.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.MessageFlagsKt
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.model.BaseImageAndVideoModel
import com.syvonix.finochatmessage.model.ImageAndVideoMediaModel
import com.google.gson.JsonElement
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils

class ImageAndVideoViewHolder2(itemView: View) : ImageAndVideoViewHolder(itemView) {
    private val rootLayout: FrameLayout = itemView.findViewById(R.id.flRoot)
    private val imageView: ImageView = itemView.findViewById(R.id.ivImage)
    private val encryptionView: ImageView = itemView.findViewById(R.id.ivEncryption)
    private val videoView: ImageView = itemView.findViewById(R.id.ivVideo)

    private fun loadImage(
        url: String?,
        info: EncryptedFileInfo?,
        width: Int?, height: Int?,
        mimetype: String = "image/jpeg",
        rotation: Int = 0,
        orientation: Int = 1
    ) =
        with(imageView.context) {
            // Encrypted media goes through the session media cache together with its
            // EncryptedFileInfo; otherwise the shared image loader fetches the URL directly.
            if (info != null) {
                val mediaCache = ServiceLocator.getInstance().sessionManager.mediaCache
                val downloadId = mediaCache
                    .loadBitmap(ServiceLocator.getInstance().sessionManager.currentSession.homeServerConfig, imageView, url, rotation, orientation, mimetype, info)
                if (mediaCache.getProgressValueForDownloadId(downloadId) < 0) {
                    return@with
                }
                // The error listener is attached only when the cache reports a non-negative
                // progress for downloadId.
                mediaCache.addDownloadListener(downloadId, object : MXMediaDownloadListener() {
                    override fun onDownloadError(id: String?, jsonElement: JsonElement?) {
                        // The tag check keeps a late failure from overwriting the image after this
                        // recycled holder has been rebound to a different download.
                        if (imageView.getTag() == downloadId) {
                            imageView.setImageResource(R.drawable.loading_fail)
                        }
                    }
                })
            } else {
                // 80dp is converted to pixels for the current screen density before being passed
                // as the size.
                val dp80 = dip(80)
                ImageLoaders.getImageLoader()
                    .loadSized(this, url, imageView, dp80, 0)
            }
        }

    @SuppressLint("CheckResult")
    override fun bind(model: BaseImageAndVideoModel, onClick: ((View, BaseImageAndVideoModel) -> Unit)?) {
        // Models of any other type are ignored, and the views keep whatever they showed before.
        if (model !is ImageAndVideoMediaModel) {
            return
        }
        val data = model.data
        // An originServerTs of 0 hides the content but keeps the cell's space (INVISIBLE, not
        // GONE) and removes click handling.
        if (data.originServerTs == 0L) {
            rootLayout.visibility = View.INVISIBLE
            itemView.setOnClickListener(null)
            return
        }
        rootLayout.visibility = View.VISIBLE
        var width: Int? = null
        var height: Int? = null


        //带标记 2 的消息只显示加密图标，不加载图片
        val message = JsonUtils.toMessage(data.content)
        if (MessageFlagsKt.hasFlag(message, 2)) {
            encryptionView.setVisible(true)
            // INVISIBLE keeps the image's layout space while the encryption icon is shown.
            imageView.visibility = View.INVISIBLE
            videoView.setVisible(false)
        } else {
            encryptionView.setVisible(false)
            imageView.visibility = View.VISIBLE
            if (message.msgtype == Message.MSGTYPE_IMAGE) {
                videoView.setVisible(false)
                message as ImageMessage
                val url: String?
                val info: EncryptedFileInfo?
                if (message.thumbnailUrl != null) {
                    url = message.thumbnailUrl
                    info = message.info?.thumbnail_file
                } else {
                    url = message.url
                    info = message.file
                }
                width = message.info?.w
                height = message.info?.h
                // A missing thumbnail mimetype, rotation or orientation falls back to image/jpeg,
                // 0 and 0.
                loadImage(url, info, width, height, message.info?.thumbnailInfo?.mimetype ?: "image/jpeg", message.info?.rotation ?: 0, message.info?.orientation ?: 0)
            } else if (message.msgtype == Message.MSGTYPE_VIDEO) {
                videoView.setVisible(true)
                message as VideoMessage
                // Video cells load only the thumbnail, using loadImage's default rotation 0 and
                // orientation 1.
                loadImage(
                    message.thumbnailUrl,
                    message.info?.thumbnail_file,
                    message.info?.w,
                    message.info?.h,
                    message.info?.thumbnail_info?.mimetype ?: "image/jpeg"
                )
            }
        }
        // Each bind subscribes a new click stream. throttleFirst passes the first tap and drops
        // further taps for 2 seconds, so taps at 0s, 1s and 2.5s deliver the first and the third.
        RxView.clicks(itemView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                onClick?.invoke(itemView, model)
            }
    }
}
