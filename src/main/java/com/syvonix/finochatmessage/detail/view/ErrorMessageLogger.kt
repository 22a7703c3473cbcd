/*
 * RxJava error consumer that logs only the throwable's localized message, as a warning under the
 * RoomDetailActivity tag.
 */
package com.syvonix.finochatmessage.detail.view

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object ErrorMessageLogger : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        e.localizedMessage.let { msg ->
            AppLogger.logger.logWarning("RoomDetailActivity", msg)
        }
    }
}
