/*
 * Builds a fresh view for a convo message with ConvoViewFactory on every bind and makes it the
 * only child of the content FrameLayout. Before buildView runs, the factory gets the parsed
 * ConvoMessage, the sender flag, the item listener and the row's maximum content width.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.view.View
import android.widget.FrameLayout
import com.syvonix.finochatmessage.chat.convoui.ConvoViewFactory
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class ConvoMessageViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    override fun onBind(row: MessageRow) {
        super.onBind(row)

        val frameLayout = msgContentView as FrameLayout
        // A recycled holder that already has a child drops its old view, so content bound
        // later is rebuilt here.
        if (frameLayout.childCount != 0) {
            frameLayout.removeAllViews()
        }
        val event = row.event
        if (event != null) {
            // The content must parse to a ConvoMessage, or this cast throws ClassCastException.
            val innerMessage = JsonUtils.toMessage(event.content) as ConvoMessage
            val view = ConvoViewFactory(
                mContext, innerMessage,
                isSender(), mMessageItemListener
            ).also { it.updateScreenWidth(maxContentWidth(row)) }
                .buildView()
            (msgContentView as FrameLayout).addView(view)
        }
    }

    /**
     * Left empty, so this holder sets no bubble arrow or padding.
     */
    override fun setMsgBubble(row: MessageRow) {
    }
}
