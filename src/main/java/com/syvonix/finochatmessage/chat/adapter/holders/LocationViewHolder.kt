/*
 * Shows a location message as a name, an address and a static map image. onBind reads the location
 * info from the event content, builds a map URL for its coordinates sized 230 by 90 dp, and loads
 * it with Glide. setMsgBubble places the bubble arrow on the right for the sender and on the left
 * otherwise.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.modules.custom.ArrowPosition
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochat.repository.StaticMapUrls
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class LocationViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    private val bubbleLayout = msgContentView as BubbleRelativeLayout
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val addressView = itemView.findViewById<TextView>(R.id.address)
    private val mapView = itemView.findViewById<ImageView>(R.id.map)

    override fun onBind(row: MessageRow) {
        super.onBind(row)
        val location = JsonUtils.toLocationMessage(row.event.content)
        // Without info, binding stops after super.onBind, and the name, address and map views are
        // not updated.
        val info = location.info ?: return

        nameView.text = info.name
        addressView.text = info.address

        // Both map dimensions are converted from dp to pixels for the current density before being
        // passed to the URL builder.
        val url = StaticMapUrls.buildUrl(
            info.latitude,
            info.longitude,
            0,
            mContext.dip(230),
            mContext.dip(90),
            0,
            null,
            4 or 32 or 64,
            null
        )
        Glide.with(mContext).load(url).into(mapView)
    }

    override fun setMsgBubble(row: MessageRow) {
        val isSender = isSender(row.event)
        bubbleLayout.arrowPosition = if (isSender) ArrowPosition.RIGHT else ArrowPosition.LEFT
        // The 5dp padding goes on the same side as the arrow, and the other three sides stay at 0.
        if (isSender) {
            bubbleLayout.setPadding(0, 0, mContext.dip(5), 0)
        } else {
            bubbleLayout.setPadding(mContext.dip(5), 0, 0, 0)
        }
    }

}
