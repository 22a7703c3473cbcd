/*
 * Lists room members for selection, marking where each first-letter section starts and ends, and
 * passes each row's selection callback on to one registered listener. Rows are bound from a
 * backing list that setItems replaces. selectAll and deselectAll flip every item's visible flag
 * and then redraw every row. Section bounds are worked out on each bind by scanning the list from
 * the start.
 */
package com.syvonix.finochat.netdisk.select.chat.roommember

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvonix.finochat.modules.room.detail.holder.RoomMemberItem
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.select.chat.holder.ChatMemberViewHolder

class MembersAdapter(context: Context) : RecyclerView.Adapter<ChatMemberViewHolder>(), ChatMemberViewHolder.MemberSelectCallback {

    interface OnMemberSelectionListener {
        fun onMemberSelected(mId: String, isSelected: Boolean)
    }

    private var listener: OnMemberSelectionListener? = null

    private val inflater by lazy { LayoutInflater.from(context) }

    private val items: MutableList<RoomMemberItem> = ArrayList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMemberViewHolder {
        return ChatMemberViewHolder(inflater.inflate(R.layout.fc_item_room_member, parent, false)).apply {
            setCallback(this@MembersAdapter)
        }
    }

    override fun onBindViewHolder(holder: ChatMemberViewHolder, position: Int) {
        // Both flags cost a linear scan per bind. For example, with first letters A, A, B,
        // position 1 is not a section start, because indexOfSection finds 0 for 'A'. It is the
        // last of its section, because position 2 starts 'B'.
        holder.bind(items[position], isSectionStart(position), isLastOfSection(position))
    }

    fun setOnMemberSelectionListener(listener: OnMemberSelectionListener) {
        this.listener = listener
    }

    private fun isLastOfSection(position: Int): Boolean {
        // The final position always yields false, since there is no next item to check.
        return position < items.size - 1 && !isSectionStart(position + 1)
    }

    private fun isSectionStart(position: Int): Boolean {
        return position == indexOfSection(getSectionChar(position))
    }

    override fun onMemberSelected(userId: String, isSelected: Boolean) {
        listener?.onMemberSelected(userId, isSelected)
    }

    fun setItems(list: List<RoomMemberItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun selectAll() {
        for (item in items)
            item.visible = true
        notifyDataSetChanged()
    }

    fun deselectAll() {
        for (item in items)
            item.visible = false
        notifyDataSetChanged()
    }

    /**
     * This returns the live backing list, so changes made through it skip any notify call.
     */
    fun getItems(): MutableList<RoomMemberItem> = items

    fun getSectionChar(position: Int): Int {
        // Returns -1 for an empty list or an out-of-range position, which indexOfSection never
        // matches.
        return if (items.isNotEmpty() && position < items.size) items[position].firstLetter[0].toInt() else -1
    }

    fun indexOfSection(sectionChar: Int): Int {
        if (items.isEmpty()) return -1

        for ((i, item) in items.withIndex()) {
            // This compares the upper-cased first letter of each scanned item with the given code.
            // The first match wins.
            if (item.firstLetter.toUpperCase()[0].toInt() == sectionChar) {
                return i
            }
        }
        return -1
    }
}
