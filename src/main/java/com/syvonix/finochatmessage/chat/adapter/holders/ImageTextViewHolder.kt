/*
 * Renders an image-and-text card message whose parsed info supplies an image URL, a title and a
 * description. onBind sizes the image to the row's maximum content width at a fixed ratio, loads
 * it, and hides the title or description when it is empty. setMsgBubble restyles the bubble as a
 * flat card.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.custom.BubbleLinearLayout
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.util.setPaddingAll
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R
import com.makeramen.roundedimageview.RoundedImageView
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class ImageTextViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    private val imageView: RoundedImageView = itemView.findViewById(R.id.image)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descView: TextView = itemView.findViewById(R.id.desc)

    override fun onBind(row: MessageRow) {
        super.onBind(row)
        setMsgBubble(row)

        val imageText = JsonUtils.toImageTextMessage(row.event.content)

        val width = maxContentWidth(row)
        val ratio = 2.5
        // Height is the width divided by 2.5, then truncated, so a 600px width gives a 240px tall
        // image.
        val height = (width / ratio).toInt()
        imageView.layoutParams.apply {
            this.width = width
            this.height = height
        }
        // The layout params are changed in place, so requestLayout is needed for the new size to
        // take effect.
        imageView.requestLayout()
        ImageLoaders.getImageLoader().load(mContext, imageText.info.image, imageView)

        titleView.text = imageText.info.title
        titleView.setVisible(imageText.info.title.isNullOrEmpty().not())

        descView.text = imageText.info.desc
        descView.setVisible(imageText.info.desc.isNullOrEmpty().not())
    }

    override fun setMsgBubble(row: MessageRow) {
        // This cast needs the content view to be a BubbleLinearLayout. The settings remove the
        // arrow and inner padding, leaving a white-bordered card with 12dp corners.
        val msgBg = msgContentView as BubbleLinearLayout
        msgBg.setBorderColor(Color.WHITE)
        msgBg.setCornerRadius(mContext.dip(12))
        msgBg.setArrowHeight(0)
        msgBg.setArrowWidth(0)
        msgBg.setPaddingAll(0)
    }

}
