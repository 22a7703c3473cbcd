/*
 * RxJava error consumer that logs a failed bot-navigation request as an error under the
 * RoomActivity tag, passing the full throwable along.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object ErrorLogGetBotNavigation : Consumer<Throwable> {
    fun logError(throwable: Throwable) {
        AppLogger.logger.logErrorWithThrowable("RoomActivity", "get bot navigation", throwable)
    }

    override fun accept(throwable: Throwable) = logError(throwable)
}
