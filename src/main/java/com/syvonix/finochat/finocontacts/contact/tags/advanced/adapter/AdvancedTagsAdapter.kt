/*
 * Shows contact tags as chips in a FlowLayout, each labelled with its name and user count and
 * coloured by its type. The host activity, if it is a TagViewRegistry, sets the behaviour through
 * its count. When the count is 1 or 2, a tap passes the tag to setSelected, drops it from the
 * shown list and posts a TagType event. When the count is 0, a tap opens the user preview. setTags
 * keeps a full copy of its input, and refresh rebuilds the shown list from that copy, minus
 * whatever the registry already holds.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.advanced.state.TagViewRegistry
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagType
import com.syvonix.finochat.finocontacts.contact.tags.advanced.state.TagSelection
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.sorting.TagSortComparator
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.util.setVisible
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/**
 * The same tags list object goes to the superclass constructor, and setTags, refresh and
 * handleTagClick then change it in place before calling notifyDataChanged.
 */
class AdvancedTagsAdapter(
    private val activity: Activity,
    private val tagType: String?,
    private val tags: ArrayList<TagResult> = ArrayList()
) : TagAdapter<TagResult>(tags) {
    private val inflater: LayoutInflater = activity.layoutInflater
    /**
     * This holds the tags last passed to setTags, and refresh rebuilds the shown list from it.
     */
    private val allTags = ArrayList<TagResult>()

    /**
     * This is null when the host activity is not a TagViewRegistry; the count is then read as -1,
     * so taps do nothing.
     */
    private val mCallback: TagViewRegistry? by lazy {
        activity as? TagViewRegistry
    }

    private val tagColorCust: Int by lazy {
        ContextCompat.getColor(activity, R.color.finocontacts_tag_cust)
    }

    private val tagColorSys: Int by lazy {
        ContextCompat.getColor(
            activity,
            R.color.finocontacts_tag_sys
        )
    }

    /**
     * Selecting and deselecting both go to the same handler, so every tap acts the same way
     * whatever select state the layout reports.
     */
    override fun onSelected(position: Int, view: View?) {
        handleTagClick(view)
    }

    override fun unSelected(position: Int, view: View?) {
        handleTagClick(view)
    }

    private fun handleTagClick(view: View?) {
        if (view == null) {
            return
        }
        // This reads back the TagSelection that getView stored on the chip; a missing tag gives a
        // null tagResult.
        val tagSelection = view.tag as TagSelection?
        val tagResult = tagSelection?.result
        when (mCallback?.count ?: -1) {
            1, 2 -> mCallback?.let {
                it.setSelected(tagResult)
                // Only the shown list loses the tag; allTags keeps it, so refresh can bring it
                // back unless the registry lists it.
                tagResult?.let(tags::remove)
                notifyDataChanged()
                // A null tagType is posted as "TYPE_SYSTEM".
                RxBus.instance.post(TagType(tagType ?: "TYPE_SYSTEM"))
            }
            0    -> TagsUsersPreviewActivity.start(activity, tagResult?.result, tagResult?.tag)
        }
    }

    override fun getView(parent: FlowLayout?, position: Int, item: TagResult): View {

        val view = inflater.inflate(
            R.layout.finocontacts_item_adv_filter_tag_preview,
            parent,
            false
        )

        val ivTagDelete = view.findViewById<ImageView>(R.id.tagIcon)
        // With no registry, null != 0 is true, so the icon shows; it is hidden only when the count
        // is exactly 0.
        ivTagDelete.setVisible(mCallback?.count != 0)
        val tvTagName = view.findViewById<TextView>(R.id.tagText)

        val tagName = item.tag ?: ""
        // For example, a tag "VIP" with three users fills the format string with "VIP" and 3.
        val userNum = item.result?.size ?: 0
        tvTagName.text = activity.getString(
            R.string.finocontacts_adv_filter_preview_tag,
            tagName,
            userNum
        )
        // Type 1 gets the cust colour and shape, type 2 the sys ones, and any other type keeps the
        // layout's defaults.
        when (item.type) {
            1    -> {
                tvTagName.setTextColor(tagColorCust)
                tvTagName.background = ContextCompat.getDrawable(
                    activity, R.drawable.finocontacts_shape_tags_cust
                )
            }
            2    -> {
                tvTagName.setTextColor(tagColorSys)
                tvTagName.background = ContextCompat.getDrawable(
                    activity, R.drawable.finocontacts_shape_tags_sys
                )
            }
            else -> {
            }
        }
        view.tag = TagSelection(item)
        return view
    }

    fun setTags(tags: List<TagResult>?) {
        // A null list leaves the current tags as they are.
        if (tags == null) {
            return
        }

        this.tags.clear()
        this.tags.addAll(tags)
        // Like tags, allTags is replaced, so calling setTags twice with the same list stores
        // each entry once.
        allTags.clear()
        allTags.addAll(tags)
        // Only the shown list is sorted; allTags keeps the input order, which is why refresh sorts
        // again.
        this.tags.sortWith(TagSortComparator())
        notifyDataChanged()
    }

    fun refresh() {
        this.tags.clear()
        this.tags.addAll(allTags)
        val elementsToRemove = ArrayList<TagResult>()
        // With count 1, the keys of selectedViews are removed; with count 2, the keys of allViews
        // are removed; with any other count, all of allTags is shown. Removal matches by TagResult
        // equality.
        when (mCallback?.count ?: -1) {
            1    -> {
                mCallback?.selectedViews?.let { elementsToRemove.addAll(it.keys) }
                this.tags.removeAll(elementsToRemove)
            }
            2    -> {
                mCallback?.allViews?.let { elementsToRemove.addAll(it.keys) }
                this.tags.removeAll(elementsToRemove)
            }
            else -> {
            }
        }
        this.tags.sortWith(TagSortComparator())
        notifyDataChanged()
    }
}
