package com.syvonix.finochat.repository.matrix

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.util.DateUtils
import io.reactivex.Observable
import org.gallarel.androidsdk.MXDataHandler
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.util.EventDisplay

/**
 * Room-list helpers over the session's store: which rooms are direct, the peer of a direct room,
 * the members an avatar is composed from, and the room list split into invites, favourites
 * (tag "m.favourite") and the rest, newest message first.
 */
object RoomSummaryUtils {

    @JvmStatic
    fun isDirectRoom(room: Room?, summary: RoomSummary?): Boolean {
        val target = room ?: return false
        return RoomHelper.isDirectRoom(target)
    }

    @JvmStatic
    fun isDirectRoomById(dataHandler: MXDataHandler?, roomId: String?): Boolean {
        if (roomId == null) return false
        val room = dataHandler?.store?.getRoom(roomId) ?: return false
        return RoomHelper.isDirectRoom(room)
    }

    @JvmStatic
    fun getOtherMemberId(room: Room, myUserId: String?): String? {
        return RoomHelper.getDirectChatPeerId(room.state, myUserId)
            ?: room.members?.firstOrNull { it.userId != myUserId }?.userId
    }

    /** Up to [count] members who are in the room (joined), in the room's member order. */
    @JvmStatic
    fun getTopActiveMembers(room: Room, count: Int): List<RoomMember> {
        val members = room.activeMembers ?: return emptyList()
        return members.filter { "join" == it.membership }.take(count)
    }

    /** The session's rooms in the list's sections (see [getRoomSections]). */
    @JvmStatic
    fun loadRoomSummaries(session: MXSession): RoomSummaries = getRoomSections(session)

    /** The event a row shows for the room: the summary's latest event, else the room's newest stored event. */
    @JvmStatic
    fun resolveLatestEvent(session: MXSession, room: Room?, summary: RoomSummary?): Event? {
        summary?.latestReceivedEvent?.let { return it }
        val roomId = room?.roomId ?: summary?.roomId ?: return null
        return session.dataHandler?.store?.getLatestEvent(roomId)
    }

    /**
     * Fills a row's last message, its time and its send state. With the room's notifications
     * [muted] the unread badge is hidden, so the message line carries the unread count.
     */
    @JvmStatic
    fun bindRoomSummary(
        context: Context,
        session: MXSession,
        room: Room,
        summary: RoomSummary,
        muted: Boolean,
        messageView: TextView,
        timeView: TextView?,
        statusView: ImageView?
    ) {
        val event = resolveLatestEvent(session, room, summary)
        if (event == null) {
            messageView.text = ""
            timeView?.text = ""
            statusView?.visibility = View.GONE
            return
        }
        val text = EventDisplay(context, event, room.state).textualDisplay ?: ""
        val unread = room.notificationCount
        messageView.text = if (muted && unread > 0) "[$unread] $text" else text
        timeView?.text = DateUtils.TimeFormatter.formatTime(context, event.originServerTs)
        if (statusView == null) return
        when {
            event.sender != session.myUserId -> statusView.visibility = View.GONE
            event.isUndeliverable || event.isUnsent -> {
                statusView.setImageResource(android.R.drawable.ic_dialog_alert)
                statusView.visibility = View.VISIBLE
            }
            event.isSending -> {
                statusView.setImageResource(android.R.drawable.ic_popup_sync)
                statusView.visibility = View.VISIBLE
            }
            else -> statusView.visibility = View.GONE
        }
    }

    /** Sends a read receipt on the latest event of the summary's room, which clears its unread count. */
    @JvmStatic
    fun markRoomAsRead(context: Context, summary: RoomSummary) {
        val store = com.syvonix.finochat.services.ServiceLocator.getInstance().sessionManager.currentSession
            ?.dataHandler?.store ?: return
        store.getRoom(summary.roomId)?.sendReadReceipt()
    }

    @JvmStatic
    fun getRoomSections(session: MXSession): RoomSummaries {
        val store = session.dataHandler?.store ?: return RoomSummaries()
        val invites = ArrayList<RoomSummary>()
        val favourites = ArrayList<RoomSummary>()
        val commons = ArrayList<RoomSummary>()
        for (summary in store.summaries ?: emptyList<RoomSummary>()) {
            val room = store.getRoom(summary.roomId) ?: continue
            val tags = room.accountData?.keys ?: emptySet<String>()
            when {
                room.isInvited -> invites.add(summary)
                // Rooms the user deleted stay hidden until they are used again.
                tags.contains("delete") -> {
                }
                tags.contains("m.favourite") -> favourites.add(summary)
                else -> commons.add(summary)
            }
        }
        val comparator = LatestMessageComparator()
        invites.sortWith(comparator)
        favourites.sortWith(comparator)
        commons.sortWith(comparator)
        return RoomSummaries(invites, favourites, commons)
    }

    /** Unread notifications over the joined, visible rooms; with [countRooms], rooms that have any. */
    @JvmStatic
    fun getUnreadCountAsync(session: MXSession, countRooms: Boolean): Observable<Int> {
        return Observable.fromCallable {
            val store = session.dataHandler.store
            getRoomSections(session).getVisibleSummaries().sumOf { summary ->
                val unread = store.getRoom(summary.roomId)?.notificationCount ?: 0
                if (countRooms) (if (unread > 0) 1 else 0) else unread
            }
        }
    }

    /** The number of rooms the user is invited to. */
    @JvmStatic
    fun getRoomCountAsync(session: MXSession): Observable<Int> {
        return Observable.fromCallable { getRoomSections(session).inviteSummaries?.size ?: 0 }
    }
}
