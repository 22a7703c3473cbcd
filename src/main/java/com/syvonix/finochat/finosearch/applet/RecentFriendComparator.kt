/*
 * Orders contact search results by loading each userId from the friend table. For two friends, it
 * compares the latest received event in each friend's room, read from the current session's store.
 * Every comparison repeats these lookups.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.ContactSearchResult
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.services.ServiceLocator

// Friends come before non-friends; among friends the room with the latest received event comes first.
object RecentFriendComparator : Comparator<ContactSearchResult> {

    override fun compare(n1: ContactSearchResult, n2: ContactSearchResult): Int {
        val friend1 = DatabaseHolder.INSTANCE.daoSession.friendDao.load(n1.userId)
        val friend2 = DatabaseHolder.INSTANCE.daoSession.friendDao.load(n2.userId)
        if (friend1 == null && friend2 == null) {
            return 0
        } else if (friend1 != null) {
            if (friend2 == null) return -1
            val session = ServiceLocator.getInstance().sessionManager.currentSession!!
            val store = session.dataHandler.store
            val summary1 = store.getSummary(friend1.roomId?:"")
            val e1 = summary1?.latestReceivedEvent
            val session2 = ServiceLocator.getInstance().sessionManager.currentSession!!
            val store2 = session2.dataHandler.store
            val summary2 = store2.getSummary(friend2.roomId?:"")
            val e2 = summary2?.latestReceivedEvent
            if (e1 == null && e2 == null) {
                return 0
            } else if (e1 != null) {
                if (e2 == null) return -1
                // Newer comes first. For example, with e1 at 2000 and e2 at 1000 the diff is 1000,
                // which is greater than 0, so the method returns -1 and n1 sorts first.
                val diffResult = e1.originServerTs - e2.originServerTs
                if (diffResult < 0) return 1
                return if (diffResult > 0) -1 else 0
            }
        }
        // Reached when only n2 is a friend, or when both are friends and only e2 exists. In either
        // case n2 sorts first.
        return 1
    }
}
