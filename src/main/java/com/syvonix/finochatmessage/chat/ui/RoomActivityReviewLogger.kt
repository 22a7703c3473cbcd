/*
 * Callback that logs a review request's Boolean result verbosely under the RoomActivity tag.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.util.AppLogger

private object RoomActivityReviewLogger : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        AppLogger.logger.logVerbose("RoomActivity", "发起评价$result")
    }
}
