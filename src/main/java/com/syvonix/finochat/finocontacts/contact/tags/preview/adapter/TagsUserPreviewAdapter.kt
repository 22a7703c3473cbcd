/*
 * Shows ContactWrapper rows grouped into sections by their firstLetter. When each row is bound, it
 * is told whether it starts a section and whether another row of the same section follows. A row
 * counts as a header when it is the first row in the list with its letter, so the rows must
 * already be sorted with equal letters together. The activity uses wrappers and the two section
 * lookups to drive its side bar and floating title.
 */
package com.syvonix.finochat.finocontacts.contact.tags.preview.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.preview.list.ContactPreviewHolder
import com.syvonix.finochat.finocontacts.contact.tags.preview.list.ContactWrapper
import com.syvonix.finochat.modules.base.BaseActivity

class TagsUserPreviewAdapter(private val activity: BaseActivity) : RecyclerView.Adapter<ContactPreviewHolder>() {

    val wrappers = ArrayList<ContactWrapper>()

    private val inflater: LayoutInflater = activity.layoutInflater

    /**
     * True only when a next row exists and is not a section header. It is false for the final row
     * and for the row just before a new letter.
     */
    private fun isLastInSection(position: Int): Boolean {
        return (position < wrappers.size - 1
                && !isSectionHeader(position + 1))
    }

    private fun isSectionHeader(position: Int): Boolean {
        val sectionCharAt = getSectionCharAt(position)
        return (position == getPositionForSection(sectionCharAt))
    }

    override fun getItemCount(): Int {
        return wrappers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactPreviewHolder {
        val view = inflater.inflate(R.layout.finocontacts_item_tag_user_preview, parent, false)
        return ContactPreviewHolder(view)
    }

    override fun onBindViewHolder(holder: ContactPreviewHolder, position: Int) {
        holder.bind(wrappers[position], isSectionHeader(position), isLastInSection(position))

    }

    /**
     * Copies the given rows into the adapter's own list and redraws every row. The ContactWrapper
     * objects themselves stay shared with the caller.
     */
    fun setData(data: List<ContactWrapper>) {
        wrappers.clear()
        wrappers.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 获取列表中首字母的Char ASCii值
     */
    fun getSectionCharAt(position: Int): Int {
        // Returns the character code of the row's first letter, for example 66 for "B", or -1 when
        // the position is past the end.
        return if (wrappers.isNotEmpty() && position < wrappers.size)
            wrappers[position].firstLetter[0].toInt()
        else
            -1
    }

    /**
     * 根据分类的首字母的Char ASCii值获取其第一次出现该首字母的位置
     */
    fun getPositionForSection(section: Int): Int {
        if (wrappers.isEmpty()) {
            return -1
        }
        // Scans linearly for the first row whose upper-cased first letter has the given code, so
        // each bind costs O(n). -1 means no row has that letter.
        for (i in 0 until itemCount) {
            val firstLetter = wrappers[i].firstLetter.toUpperCase()
            if (firstLetter[0].toInt() == section) {
                return i
            }
        }

        return -1
    }
}
