/*
 * Shows a wallet transfer as an amount with its symbol and a description line, both parsed from
 * the event content. When the message has no description, a fixed phrase is shown instead. For the
 * sender, the phrase includes the other room member's name from RoomHelper. For the receiver, it
 * is a fixed phrase with no name. setMsgBubble only sets the arrow side and leaves the padding as
 * it is.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.custom.ArrowPosition
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.matrix.findAnotherMember
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochatmessage.R
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class WalletTransferViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {
    private val bubbleLayout = msgContentView as BubbleRelativeLayout
    private val amountView = itemView.findViewById<TextView>(R.id.tvAmount)
    private val descriptionView = itemView.findViewById<TextView>(R.id.tvDescription)

    @SuppressLint("SetTextI18n")
    override fun onBind(row: MessageRow) {
        super.onBind(row)

        val event = row.event
        val message = JsonUtils.toWalletTransferMessage(event.content)
        // Amount and symbol are joined with no separator, so amount 10 with symbol X gives "10X".
        amountView.text = "${message.info.amount}${message.info.symbol}"

        // A null description and an empty one both take the fallback branch.
        descriptionView.text = if (message.info.description.isNullOrEmpty()) {
            if (isSender()) {
                val session = ServiceLocator.getInstance().sessionManager.getCurrentSession()!!
                val room = mSession.dataHandler.getRoom(event.roomId)
                // If findAnotherMember returns null, memberId is null and is passed to
                // getMemberName as it is.
                val memberId = room.findAnotherMember()?.userId
                "转账给${RoomHelper.getMemberName(memberId, room.state)}"
            } else {
                "转账给您"
            }
        } else {
            message.info.description
        }
    }

    override fun setMsgBubble(row: MessageRow) {
        val event = row.event
        val isSender = isSender(event)
        bubbleLayout.arrowPosition = if (isSender) ArrowPosition.RIGHT else ArrowPosition.LEFT
    }
}
