/*
 * RxJava error consumer that logs a failed command request as an error under the RoomActivity tag,
 * handing the throwable to the logger.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object ErrorLogGetCommand : Consumer<Throwable> {
    fun logError(throwable: Throwable) {
        AppLogger.logger.logErrorWithThrowable("RoomActivity", "get command ", throwable)
    }

    override fun accept(throwable: Throwable) = logError(throwable)
}
