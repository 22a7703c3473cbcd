/*
 * Keeps an ordered list of room IDs and shows one avatar item for each in a RecyclerView. Each
 * item is bound through the session, and taps are passed to an optional listener. Every mutator
 * changes the list and then sends the matching RecyclerView notification so the view stays in
 * step. addRoom and removeRoom send item-level notices, while replaceRooms and clearRooms refresh
 * the whole list.
 */
package com.syvonix.finochatmessage.select.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.select.adapter.holder.RoomAvatarViewHolder
import org.gallarel.androidsdk.MXSession

class RoomAvatarAdapter(
    private val activity: Activity,
    private val session: MXSession
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read when the item is tapped, not when it is bound, so a listener set after binding still
     * takes effect; while it is null, taps do nothing.
     */
    var clickListener: RoomClickListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private val roomIds = ArrayList<String>()

    interface RoomClickListener {
        fun onRoomClick(roomId: String)
    }

    override fun getItemCount() = roomIds.size

    fun createHolder(parent: ViewGroup, viewType: Int): RoomAvatarViewHolder {
        val itemView = inflater.inflate(R.layout.item_room_detail_avatar, parent, false)
        return RoomAvatarViewHolder(itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as RoomAvatarViewHolder, position)
    }

    fun bindItem(holder: RoomAvatarViewHolder, i: Int) {
        val roomId = roomIds[i]
        holder.bindAvatar(session, roomId)
        // A new listener is set on every bind because recycled views get rebound to other
        // positions; capturing roomId here ties each tap to the item currently shown.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                clickListener?.onRoomClick(roomId)
            }
        })
    }

    fun addRoom(roomId: String) {
        // Duplicates are ignored; a new ID goes at the end, so with 3 rooms it lands at position
        // 3, which is size - 1 after the add.
        if (!roomIds.contains(roomId)) {
            roomIds.add(roomId)
            this.notifyItemInserted(roomIds.size - 1)
        }
    }

    fun replaceRooms(roomIdList: List<String>, clearExisting: Boolean) {
        if (clearExisting) {
            roomIds.clear()
        }
        // Unlike addRoom, there is no duplicate check here, so with clearExisting false an ID
        // already in the list is appended again.
        roomIds.addAll(roomIdList)
        this.notifyDataSetChanged()
    }

    fun removeRoom(roomId: String) {
        // indexOf finds the first match; -1 means the ID is absent and nothing changes.
        val index = roomIds.indexOf(roomId)
        if (index != -1) {
            roomIds.removeAt(index)
            this.notifyItemRemoved(index)
        }
    }

    fun clearRooms() {
        if (roomIds.isNotEmpty()) {
            roomIds.clear()
            this.notifyDataSetChanged()
        }
    }

    /**
     * Returns the backing list itself, not a copy; changing it directly sends no notification to
     * the RecyclerView.
     */
    fun getRoomIds() = roomIds

    fun getRoomCount() = roomIds.size

}
