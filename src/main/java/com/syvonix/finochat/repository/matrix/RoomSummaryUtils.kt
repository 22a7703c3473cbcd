package com.syvonix.finochat.repository.matrix

import io.reactivex.Observable
import org.gallarel.androidsdk.MXDataHandler
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.rest.model.RoomMember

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
