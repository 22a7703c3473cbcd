/*
 * Logs a failed user-directory fetch under the manager's tag, and the user list then stays null.
 */
package com.syvonix.finochat.widget

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object UserLoadErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AppLogger.logger.logError("IncomingPhoneCallNoticeManager", "getFscUsers :${throwable.localizedMessage}")
    }
}
