/*
 * Binds a file message: its name, its formatted size, an icon chosen from the name's extension, an
 * optional security-wall strip, and a circular progress bar that follows upload and download
 * stats. onBind resets the progress to zero. It registers for upload when the current user sent
 * the event. It registers for download unless a cached copy already exists, and in that case it
 * hides the bar. The two refresh overrides let the base class act first, then copy the reported
 * progress into the bar.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.finochat.modules.custom.ArrowPosition
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochat.modules.custom.CircleProgressDrawable
import com.syvonix.finochat.repository.matrix.MessageFlagsKt
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.FileSizeFormatter
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochat.util.TextUtilsKt
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener
import org.gallarel.androidsdk.listeners.IMXMediaUploadListener
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.JsonUtils

class FileMessageViewHolder(itemView: View) : MessageBaseViewHolder(itemView) {
    private val bubbleLayout = msgContentView as BubbleRelativeLayout
    private val fileTypeView = itemView.findViewById<ImageView>(R.id.iv_file_type)
    private val fileNameView = itemView.findViewById<TextView>(R.id.msg_file_name)
    private val fileSizeView = itemView.findViewById<TextView>(R.id.msg_file_size)
    /**
     * The bar is registered with the base class through setProgressView and given a
     * CircleProgressDrawable. This runs in a property initialiser, so mContext must already be set
     * by the base constructor.
     */
    private val progressBar = itemView.findViewById<ProgressBar>(R.id.cover).apply {
        setProgressView(this)
        progressDrawable = CircleProgressDrawable(0, mContext.dip(2), 1, null)
    }
    /**
     * These four views form the security-wall strip and are always shown or hidden together.
     */
    private val securityViews = listOf<View>(
        itemView.findViewById(R.id.divider),
        itemView.findViewById(R.id.ivSecurity),
        itemView.findViewById(R.id.tvSecurity),
        itemView.findViewById(R.id.bottomLine)
    )

    override fun refreshDownloadViews(event: Event, stats: IMXMediaDownloadListener.DownloadStats?) {
        super.refreshDownloadViews(event, stats)
        // Null stats set the bar back to 0.
        progressBar.progress = stats?.mProgress ?: 0
    }

    override fun refreshUploadViews(event: Event, stats: IMXMediaUploadListener.UploadStats?) {
        super.refreshUploadViews(event, stats)
        progressBar.progress = stats?.mProgress ?: 0
    }

    override fun onBind(row: MessageRow) {
        super.onBind(row)

        val message = JsonUtils.toFileMessage(row.event.content)
        fileNameView.text = message.body
        // A missing info block or a missing size counts as 0 bytes.
        val fileSize = message.info?.size ?: 0L
        fileSizeView.text = FileSizeFormatter.formatSize(fileSize)

        // A name without an extension gives an empty string, which is passed on to FileIconMapper.
        val fileExtension = TextUtilsKt.getFileExtension(message.body) ?: ""

        fileTypeView.setImageResource(FileIconMapper.getIconResource(fileExtension))

        itemView.findViewById<TextView>(R.id.tvSecurity).text =
            SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密墙开启")
        // This flag controls the strip. When it is set, the four security views show and the icon
        // and size views get no bottom margin. When it is unset, the views are hidden and both
        // margins are 10dp.
        val hasFlag = MessageFlagsKt.hasFlag(message, 2)
        securityViews.forEach { it.setVisible(hasFlag) }
        (fileTypeView.layoutParams as RelativeLayout.LayoutParams).bottomMargin = mContext.dip(if (hasFlag) 0 else 10)
        (fileSizeView.layoutParams as RelativeLayout.LayoutParams).bottomMargin = mContext.dip(if (hasFlag) 0 else 10)

        // Reset before rebinding so a recycled holder does not show the previous file's progress.
        progressBar.progress = 0

        val event = row.event
        if (isSender(event)) {
            bindUpload(event, message.url)
        }
        // This check runs for sent and received files alike, so a sender with no cached copy is
        // bound for both upload and download.
        if (hasCachedFile(message.url, message.mimeType)) {
            progressBar.visibility = View.GONE
        } else {
            bindDownload(event, message.url)
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun setMsgBubble(row: MessageRow) {
        val event = row.event
        val isSender = isSender(event)
        bubbleLayout.arrowPosition = if (isSender) ArrowPosition.RIGHT else ArrowPosition.LEFT
        bubbleLayout.setPadding(
            if (isSender) mContext.dip(0) else mContext.dip(5),
            mContext.dip(0),
            if (isSender) mContext.dip(5) else mContext.dip(0),
            mContext.dip(0)
        )
    }
}
