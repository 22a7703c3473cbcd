/*
 * Binds a red packet message row: the event content is parsed into a wallet red packet message,
 * its description fills the text view, and the bubble arrow follows the sender.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.custom.ArrowPosition
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochat.sdkcommon.R as SdkCommonR
import com.syvonix.finochatmessage.R
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class RedPacketViewHolder constructor(
        itemView: View
) : CommonInfoViewHolder(itemView) {

    /**
     * The base holder's content view is cast here, so this layout must use a BubbleRelativeLayout
     * for it.
     */
    private val redPacketBubble: BubbleRelativeLayout = msgContentView as BubbleRelativeLayout
    private val descriptionView: TextView = itemView.findViewById(R.id.tvDescription)

    @SuppressLint("SetTextI18n")
    override fun onBind(row: MessageRow) {
        super.onBind(row)

        val message = JsonUtils.toWalletRedPacketMessage(row.event.content)
        // A null or empty description falls back to the default congratulation string from the SDK
        // common resources.
        descriptionView.text = if (message.info.description.isNullOrEmpty()) itemView.context.getString(SdkCommonR.string.fc_wallet_red_packet_default_congratulations) else message.info.description
    }

    override fun setMsgBubble(row: MessageRow) {
        val event = row.event
        val isSender = isSender(event)

        redPacketBubble.arrowPosition = if (isSender) ArrowPosition.RIGHT else ArrowPosition.LEFT
    }
}
