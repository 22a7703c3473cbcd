/*
 * Fills one search-result row from an event whose content is read as a file message: the file
 * name, an upper-case type-and-size line, a type icon, the sender, the date, an optional month
 * header, and a lock icon driven by the event's flag. A tap hides the keyboard, finds the event's
 * room in the current session, and opens SecurityViewerActivity. It passes MediaViewerData built
 * from the message, plus security and watermark extras. Each bind call resets every view and the
 * click listener, so a recycled row keeps nothing from its previous event.
 */
package com.syvonix.finochatmessage.search.holder

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.repository.matrix.FlagChecker
import com.syvonix.finochat.repository.matrix.MessageFlagsKt.hasFlag
import com.syvonix.finochat.repository.matrix.isWatermarkEnabled
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.FileSizeFormatter
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.SecurityViewerActivity
import com.syvonix.utility.utils.ActivityLifecycleUtils
import org.jetbrains.anko.startActivity
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils

class FileViewHolder(itemView: View) : BaseSearchResultHolder(itemView) {

    private val avatar: ImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val description: TextView = itemView.findViewById(R.id.description)
    private val lockIcon: ImageView = itemView.findViewById(R.id.lock)
    private val month: TextView = itemView.findViewById(R.id.month)
    private val senderName: TextView = itemView.findViewById(R.id.name)
    private val dateText: TextView = itemView.findViewById(R.id.date)

    @SuppressLint("SetTextI18n")
    override fun bind(
        result: Event,
        month: String?
    ) {
        val fileMessage = JsonUtils.toFileMessage(result.content)
        title.text = fileMessage.body
        val body = fileMessage.body
        // Takes the text after the last dot, so "report.pdf" gives "pdf"; a name with no dot gives
        // an empty string, which then reaches both the description and the icon lookup.
        val suffix = body.substringAfterLast(".", "")
        val fileTypeName = suffix
        val size = fileMessage.info.size
        val formatSize = FileSizeFormatter.formatSize(size)
        val decription = "$fileTypeName  $formatSize"
        // Upper-casing covers the formatted size too; "pdf" becomes "PDF" followed by two spaces
        // and the size.
        description.text = decription.toUpperCase()
        val resId = FileIconMapper.getIconResource(fileTypeName)
        Glide.with(avatar.context).load(resId).into(avatar)


        val sender = result.sender
        val displayName = BaseSearchResultHolder.companion.resolveDisplayName(sender)
        val date = DateUtils.formatTimestamp(itemView.context, result.originServerTs)
        senderName.text = displayName
        dateText.text = date
        // The month header is shown only for a non-null, non-empty string; null and "" both hide
        // it.
        if (month != null) {
            if (!month.isEmpty()) {
                this.month.setVisible(true)
                this.month.text = month
            } else {
                this.month.setVisible(false)
            }
        } else {
            this.month.setVisible(false)
        }
        var flag: Int?= null
        try {
            // If the content has no "flag" member or it is not a number, the exception is
            // swallowed and flag stays null, which is what hasFlag then receives.
            flag = result.getContent().asJsonObject.get("flag").asInt
        } catch (e: Exception) {
            // the content may carry no flag
        }
        // flag 2 marks a secured file
        val isHide = !FlagChecker.INSTANCE.hasFlag(flag, 2)
        // isHide is the negation of the flag test, so the lock is visible only when flag 2 is set.
        lockIcon.visibility = if (isHide) View.GONE else View.VISIBLE
        itemView.setOnClickListener {
            // The cast requires the row to have been inflated with an Activity context, or the tap
            // throws ClassCastException.
            val context = itemView.context as Activity
            ActivityLifecycleUtils.hideSoftInput(context)
            val session: MXSession? = ServiceLocator.getInstance().getSessionManager().getCurrentSession()
            // The non-null assertion throws if no session is current when the row is tapped.
            val room = session!!.getDataHandler().getRoom(result.roomId)
            val isWatermarkEnable = FinoChatClient.getInstance().getOptions().watermark.isWatermarkEnable
            // A watermark is requested only when both the room setting and the client-wide option
            // are on.
            val isWaterMark = room.isWatermarkEnabled && isWatermarkEnable

            val message = result.content
            // The content is parsed a second time as a generic message; the cast throws if it is
            // not a media message.
            val mediaMessage = JsonUtils.toMessage(message) as MediaMessage
            val fileInfo: EncryptedFileInfo?
            fileInfo = if (fileMessage is ImageMessage || fileMessage is VideoMessage || fileMessage is FileMessage) {
                fileMessage.file
            } else {
                null
            }

            val data = MediaViewerData(ChatHelper.toJson(fileMessage), mediaMessage.msgtype, mediaMessage.getUrl(),
                    mediaMessage.getMimeType(), fileInfo, null, null, null, mediaMessage.body, result.eventId,
                    result.sender, null, null)
            // isSecurity comes from hasFlag on the message object, not from the flag value read
            // from the content above.
            context.startActivity<SecurityViewerActivity>(
                    "extra" to data,
                    "roomId" to room.roomId,
                    "isSecurity" to hasFlag(fileMessage, 2),
                    "isWaterMark" to isWaterMark
            )
        }
    }
}
