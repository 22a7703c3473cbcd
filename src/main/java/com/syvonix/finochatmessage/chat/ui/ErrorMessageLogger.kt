/*
 * RxJava error consumer that logs only the throwable's localized message, at verbose level under
 * the RoomActivity tag, not as an error.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object ErrorMessageLogger : Consumer<Throwable> {
    fun logError(throwable: Throwable) {
        AppLogger.logger.logVerbose("RoomActivity", throwable.localizedMessage)
    }

    override fun accept(t: Throwable) = logError(t)
}
