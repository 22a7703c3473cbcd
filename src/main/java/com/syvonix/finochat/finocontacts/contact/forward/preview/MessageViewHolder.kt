/*
 * Shows one message as a host-styled bubble in a preview list. The constructor runs once per
 * holder: it loads the current session user's default avatar and gives the body a bubble
 * background. bind runs on each reuse and sets the text and bottom margin. It calls getPreviewText
 * to put a type label before non-text messages.
 */
package com.syvonix.finochat.finocontacts.contact.forward.preview

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.modules.custom.BubbleDrawableKt.createStateListDrawable
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.utility.utils.attrColor
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.rest.model.message.Message

class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val bodyView: TextView = view.findViewById(R.id.msg_body)
    /**
     * Converted to pixels once per holder, so bind does no dp conversion on each call.
     */
    private val bubbleMargin: Int = view.context.dip(10)

    init {
        val ctx = view.context
        val avatar = view.findViewById<ImageView>(R.id.avatar)
        // Fails if no session is current. The avatar shown is always the session's own user, not
        // the message sender.
        val session = ServiceLocator.getInstance().getSessionManager().getCurrentSession()!!
        ImageLoaders.userAvatarLoader().loadDefault(ctx,
                session.myUserId,
                avatar)

        val bubbleColor = ctx.attrColor(R.attr.Bubble_Host_solid_color)
        val bubbleStrokeColor = ctx.attrColor(R.attr.Bubble_Host_stroke_color)
        bodyView.background = createStateListDrawable(ctx,
                bubbleColor,
                bubbleStrokeColor,
                ctx.dip(0.3f), true, true)
        // Clears any click listener on the body, so the bubble does not respond to taps here.
        bodyView.setOnClickListener(null)
    }

    fun bind(msg: Message, withBottomMargin: Boolean) {
        val preview = getPreviewText(msg)
        if (preview == null) {
            bodyView.text = msg.body
        } else {
            // For example, an image message with body "a.png" shows its label, a space, then
            // "a.png". Text and alert messages show the body alone.
            bodyView.text = String.format("%1\$s %2\$s", preview, msg.body)
        }

        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams

        val bottomMargin = if (withBottomMargin) bubbleMargin else 0
        // Reassigns layoutParams only when the margin actually changes, so rebinding a recycled
        // holder with the same flag does not trigger a new layout.
        if (layoutParams.bottomMargin != bottomMargin) {
            layoutParams.setMargins(0, 0, 0, bottomMargin)
            itemView.layoutParams = layoutParams
        }
    }

    private fun getPreviewText(msg: Message): String? {
        // A null return makes bind show the plain body. Any unlisted or null msgtype falls through
        // to the catch-all label.
        return when (msg.msgtype) {
            "m.text", "m.alert" -> {
                null
            }
            "m.image" -> {
                "[图片]"
            }
            "m.audio" -> {
                "[语音]"
            }
            "m.video" -> {
                "[视频]"
            }
            "m.file" -> {
                "[文件]"
            }
            "m.location" -> {
                "[位置]"
            }
            "m.url" -> {
                "[链接]"
            }
            else -> {
                "[其他]"
            }
        }
    }
}
