/*
 * Shows FriendWrapper rows grouped by the first character of their sortLetter, so the list must
 * arrive already sorted by that letter. setItems replaces the contents and redraws every row. Each
 * bind works out from the neighbouring items whether the row opens its letter group and whether
 * another row of the same group follows. It passes both flags to TagItemHolder.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.manager.holder.FriendWrapper
import com.syvonix.finochat.finocontacts.contact.tags.manager.holder.TagItemHolder

class TagsManagerAdapter(private val activity: Activity) : RecyclerView.Adapter<TagItemHolder>() {

    private var items: MutableList<FriendWrapper> = mutableListOf()

    override fun getItemCount(): Int = items.size

    // A position opens a section when it is the first item carrying its sort letter
    private fun isSectionHeader(position: Int): Boolean {
        return position == indexOfSection(sectionLetterAt(position))
    }

    /**
     * Example with letters A, A, B: position 0 gives true, position 1 gives false because B opens
     * a new section, and the last position always gives false.
     */
    private fun hasMoreInSection(position: Int): Boolean {
        return position < items.size - 1 && !isSectionHeader(position + 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagItemHolder {
        val itemView = activity.layoutInflater.inflate(R.layout.finocontacts_item_tag_manager, parent, false)
        return TagItemHolder(itemView)
    }

    override fun onBindViewHolder(holder: TagItemHolder, position: Int) {
        holder.bind(items[position], isSectionHeader(position), hasMoreInSection(position), activity)
    }

    private fun sectionLetterAt(position: Int): Int =
            if (items.isNotEmpty() && position < items.size) items[position].sortLetter[0].toInt() else -1

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen.
     */
    fun setItems(items: List<FriendWrapper>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Scans from the start and returns the first index whose upper-cased first character equals
     * the code, or -1 when nothing matches or the list is empty.
     */
    fun indexOfSection(letter: Int): Int {
        if (items.isNullOrEmpty()) {
            return -1
        }
        for (index in 0 until items.size) {
            if (items[index].sortLetter.toUpperCase()[0].toInt() == letter) {
                return index
            }
        }
        return -1
    }
}
