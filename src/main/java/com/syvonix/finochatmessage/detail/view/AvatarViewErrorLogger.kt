/*
 * RxJava error consumer passing each throwable to AppLogger's error log, tagged RoomDetailActivity
 * and labelled viewAvatar.
 */
package com.syvonix.finochatmessage.detail.view

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object AvatarViewErrorLogger : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        AppLogger.logger.logErrorWithThrowable("RoomDetailActivity", "viewAvatar", e)
    }
}
