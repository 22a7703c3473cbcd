/*
 * Shows a combined-forward message as a bubble with a title and a multi-line description list,
 * both parsed from the event content by JsonUtils. onBind first lets CommonInfoViewHolder do its
 * shared binding, then stops without touching the texts if the row has no event or the content
 * does not parse. setMsgBubble puts the bubble arrow and padding on the sender's or receiver's
 * side.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.custom.ArrowPosition
import com.syvonix.finochat.modules.custom.BubbleLinearLayout
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class CombineForwardViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {
    private val bubbleLayout = msgContentView as BubbleLinearLayout
    private val titleView = itemView.findViewById<TextView>(R.id.name)
    private val descView = itemView.findViewById<TextView>(R.id.desc)

    /**
     * Sets a fixed fill colour and stroke colour, given as packed colour ints, for this holder's
     * bubble.
     */
    override fun initMsgBubbleColor() {
        bubbleColor = -1
        bubbleStrokeColor = -3158065
    }

    override fun onBind(row: MessageRow) {
        super.onBind(row)

        val event = row.event ?: return

        val msg = JsonUtils.toCombineForwardMessage(event.content) ?: return

        titleView.text = msg.body
        // Joins the descriptions one per line, e.g. ["a","b"] gives "a\nb"; a null list gives an
        // empty string. An empty list also gives an empty string.
        descView.text = msg.descriptions?.joinToString("\n").orEmpty()
    }

    override fun setMsgBubble(row: MessageRow) {
        val event = row.event
        val isSender = isSender(event)
        bubbleLayout.arrowPosition = if (isSender) ArrowPosition.RIGHT else ArrowPosition.LEFT
        // Padding goes only on the arrow side: the sender gets (0, 0, 5dp, 0) and the receiver
        // gets (5dp, 0, 0, 0).
        bubbleLayout.setPadding(
            if (isSender) mContext.dip(0) else mContext.dip(5),
            mContext.dip(0),
            if (isSender) mContext.dip(5) else mContext.dip(0),
            mContext.dip(0)
        )
    }
}
