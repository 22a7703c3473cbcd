/*
 * Fills one search-result row from an event whose content is read as a URL message: a thumbnail,
 * title, domain, sender, date and optional month header. A tap opens the link in WebViewActivity.
 * When the info block or its fields are missing, each part falls back: the default image, the
 * message body as the title and as the address, and an empty domain.
 */
package com.syvonix.finochatmessage.search.holder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.image.GlideOptions
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.makeramen.roundedimageview.RoundedImageView
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.JsonUtils

class UrlViewHolder(itemView: View) : BaseSearchResultHolder(itemView) {

    private val thumbnail: RoundedImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val description: TextView = itemView.findViewById(R.id.description)
    private val month: TextView = itemView.findViewById(R.id.month)
    private val senderName: TextView = itemView.findViewById(R.id.name)
    private val dateText: TextView = itemView.findViewById(R.id.date)

    /**
     * Placeholder and error are the same default image, so a slow or failed load looks the same as
     * having no image.
     */
    private val requestOptions: RequestOptions = RequestOptions()
        .placeholder(R.drawable.def_url_image)
        .error(R.drawable.def_url_image)

    override fun bind(
        result: Event,
        month: String?
    ) {
        val urlMessage = JsonUtils.toUrlMessage(result.content)
        // A null info block or an empty image address loads the default drawable with the avatar
        // options instead.
        if (urlMessage.info != null && !TextUtils.isEmpty(urlMessage.info.image)) {
            Glide.with(itemView.context)
                .load(urlMessage.info.image)
                .apply(requestOptions)
                .into(thumbnail)
        } else {
            Glide.with(itemView.context)
                .load(R.drawable.def_url_image)
                .apply(GlideOptions.avatarOptions)
                .into(thumbnail)
        }
        // Falls back to the body when info is null or its title is null.
        val text = urlMessage.info?.title ?: urlMessage.body
        title.text = text

        val desp = urlMessage.info?.domain ?: ""
        description.text = desp
        val sender = result.sender
        val displayName = BaseSearchResultHolder.companion.resolveDisplayName(sender)
        val date = DateUtils.formatTimestamp(itemView.context, result.originServerTs)
        senderName.text = displayName
        dateText.text = date
        // The month header is shown only for a non-null, non-empty string; null and "" hide it.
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
        itemView.setOnClickListener {
            val context = itemView.context as Activity
            ActivityLifecycleUtils.hideSoftInput(context)
            // The body is opened as the address when info is null or its url is empty.
            if (urlMessage.info != null && !TextUtils.isEmpty(urlMessage.info.url)) {
                WebViewActivity.launcher.start(context, urlMessage.info.url)
            } else {
                WebViewActivity.launcher.start(context, urlMessage.body)
            }
        }
    }
}
