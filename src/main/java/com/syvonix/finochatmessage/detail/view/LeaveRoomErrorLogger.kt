/*
 * RxJava error consumer that records the throwable's localized message at verbose level, not as an
 * error, under RoomDetailActivity.
 */
package com.syvonix.finochatmessage.detail.view

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object LeaveRoomErrorLogger : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        AppLogger.logger.logVerbose("RoomDetailActivity", "leaveRoomAction single timer : ${e.localizedMessage}")
    }
}
