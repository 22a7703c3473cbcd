/*
 * Orders room summaries newest first by the origin server timestamp of their latest received
 * event. Null summaries, and summaries with no event, go after the rest.
 */
package com.syvonix.finochat.finosearch.applet

import org.gallarel.androidsdk.data.RoomSummary
import java.util.Comparator

internal object RoomSummaryRecencyComparator : Comparator<RoomSummary> {
    override fun compare(summary1: RoomSummary?, summary2: RoomSummary?): Int {
        // The arguments are nullable, and two nulls compare equal.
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
            // A positive delta means lhs is newer, so the method returns -1 and lhs comes first.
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
