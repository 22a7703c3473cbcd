/*
 * Logs failures of the delayed permission check under the manager's tag, keeping only the
 * localized message.
 */
package com.syvonix.finochat.widget

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object PermissionCheckErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AppLogger.logger.logError("IncomingPhoneCallNoticeManager", "checkPermissions : ${throwable.localizedMessage}")
    }
}
