/*
 * Orders contacts so that users found in the local friend table come first. Among friends, the one
 * whose room has the newest last received event comes first. Pairs that are not friends stay
 * equal.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.ContactResult
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.services.ServiceLocator
import java.util.Comparator

object FriendRecencyComparator: Comparator<ContactResult> {
    override fun compare(lhs: ContactResult, rhs: ContactResult): Int {
        val friend1 = DatabaseHolder.INSTANCE.daoSession.friendDao.load(lhs.userId)
        val friend2 = DatabaseHolder.INSTANCE.daoSession.friendDao.load(rhs.userId)
        // When neither user loads as a friend, the pair falls through to the final return 0.
        if (friend1 != null || friend2 != null) {
            if (friend1 != null && friend2 == null) {
                return -1
            } else if (friend2 != null && friend1 == null) {
                return 1
            }
            // A missing room summary or latest event leaves the value null, and a null sorts after
            // a present event.
            var event1 = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.store.getSummary(friend1?.roomId?: "")?.latestReceivedEvent
            var event2 = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.store.getSummary(friend2?.roomId?: "")?.latestReceivedEvent
            if (event1 == null && event2 == null) {
                return 0
            } else if (event1 != null && event2 == null) {
                return -1
            } else if (event2 != null && event1 == null) {
                return 1
            } else {
                event1!!
                event2!!
                // For example, timestamps 2000 and 1000 give a delta of 1000, so lhs returns -1
                // and sorts first. Equal timestamps reach return 0.
                val delta = event1.originServerTs - event2.originServerTs
                if (delta < 0) {
                    return 1
                } else if (delta > 0) {
                    return -1
                }
            }
        }
        return 0
    }
}
