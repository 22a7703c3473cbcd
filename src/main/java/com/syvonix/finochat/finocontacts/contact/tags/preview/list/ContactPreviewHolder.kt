package com.syvonix.finochat.finocontacts.contact.tags.preview.list

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.util.setVisible

/**
 * One row of the tag members preview: the section letter over the first row of each section,
 * avatar and remark, and a divider under every row but the last of its section.
 */
class ContactPreviewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val catalogView: TextView = view.findViewById(R.id.catalog)
    private val avatarView: ImageView = view.findViewById(R.id.iv_avatar)
    private val nameView: TextView = view.findViewById(R.id.tv_name)
    private val dividerView: View = view.findViewById(R.id.divider)

    fun bind(wrapper: ContactWrapper, isHeader: Boolean, isLast: Boolean) {
        catalogView.setVisible(isHeader)
        catalogView.text = wrapper.firstLetter
        nameView.text = if (wrapper.user.remark.isNullOrEmpty()) wrapper.user.toFcid else wrapper.user.remark
        ImageLoaders.userAvatarLoader().loadDefault(itemView.context, wrapper.user.toFcid, avatarView)
        dividerView.setVisible(isLast)
    }
}
