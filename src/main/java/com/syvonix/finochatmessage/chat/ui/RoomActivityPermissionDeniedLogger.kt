/*
 * Callback taking an Activity that ignores it and only logs, verbosely, that the location request
 * was denied.
 */
package com.syvonix.finochatmessage.chat.ui

import android.app.Activity
import com.syvonix.finochat.util.AppLogger

private object RoomActivityPermissionDeniedLogger : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        AppLogger.logger.logVerbose("RoomActivity", "请求位置信息被拒绝")
    }
}
