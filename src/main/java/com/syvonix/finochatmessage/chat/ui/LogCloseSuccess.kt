/*
 * RxJava completion action that logs the close-success note as a warning under the RoomActivity
 * tag.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Action

/**
 * 关单成功提示
 */
internal object LogCloseSuccess : Action {
    override fun run() {
        AppLogger.logger.logWarning("RoomActivity", "关单成功")
    }
}
