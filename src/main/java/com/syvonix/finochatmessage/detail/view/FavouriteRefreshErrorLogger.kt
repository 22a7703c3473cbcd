/*
 * RxJava error consumer passing each throwable to AppLogger's error log, tagged RoomDetailActivity
 * and labelled refreshFavouriteSwitch.
 */
package com.syvonix.finochatmessage.detail.view

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Consumer

internal object FavouriteRefreshErrorLogger : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        AppLogger.logger.logErrorWithThrowable("RoomDetailActivity", "refreshFavouriteSwitch", e)
    }
}
