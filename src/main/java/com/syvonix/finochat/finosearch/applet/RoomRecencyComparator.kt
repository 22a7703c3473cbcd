/*
 * Sorts channel results newest first, by the latest received event in each room's summary from the
 * current session. Rooms without a summary, or whose summary has no event, go after the others.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.ChannelResult
import com.syvonix.finochat.services.ServiceLocator
import java.util.Comparator

object RoomRecencyComparator : Comparator<ChannelResult> {
    override fun compare(lhs: ChannelResult, rhs: ChannelResult): Int {
        // Each compare looks up both summaries again and needs a current session, or the !!
        // throws.
        val summary1 = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.store.getSummary(lhs.roomId)
        val summary2 = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.store.getSummary(rhs.roomId)
        // Two missing summaries skip this block and compare equal through the final return 0.
        if (summary1 != null || summary2 != null) {
            if (summary1 == null) {
                return 1
            } else if (summary2 == null) {
                return -1
            }
            val event1 = summary1.latestReceivedEvent
            val event2 = summary2.latestReceivedEvent
            if (event1 == null && event2 == null) {
                return 0
            } else if (event1 == null) {
                return 1
            } else if (event2 == null) {
                return -1
            }
            // For example, 500 against 800 gives a delta of -300, so lhs returns 1 and sorts after
            // rhs.
            val delta = event1.originServerTs - event2.originServerTs
            if (delta < 0) {
                return 1
            } else if (delta > 0) {
                return -1
            }
        }
        return 0
    }
}
