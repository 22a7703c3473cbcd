/*
 * Logs failures of the repeating toast interval under the manager's tag, keeping only the
 * localized message.
 */
package com.syvonix.finochat.widget

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object ToastErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AppLogger.logger.logError("IncomingPhoneCallNoticeManager", "showToast : ${throwable.localizedMessage}")
    }
}
