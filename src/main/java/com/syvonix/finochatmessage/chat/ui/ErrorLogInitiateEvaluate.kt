/*
 * RxJava error consumer that records a failed initiateEvaluate request as an error under the
 * RoomActivity tag, passing the throwable along.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object ErrorLogInitiateEvaluate : Consumer<Throwable> {
    fun logError(throwable: Throwable) {
        AppLogger.logger.logErrorWithThrowable("RoomActivity", "request initiateEvaluate", throwable)
    }

    override fun accept(throwable: Throwable) = logError(throwable)
}
