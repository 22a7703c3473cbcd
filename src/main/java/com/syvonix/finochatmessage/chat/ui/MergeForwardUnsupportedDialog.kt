/*
 * Configures an Anko alert saying chat records, voice or other special messages cannot be merged
 * when forwarding, with one acknowledge button that dismisses it through MergeForwardDismissClick.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object MergeForwardUnsupportedDialog : Function1<AlertBuilder<out DialogInterface>, Unit> {
    fun configureDialog(builder: AlertBuilder<out DialogInterface>) {
        builder.apply {
            message = "选择的消息中，聊天记录、语音或其他特殊消息不支持合并转发"
            positiveButton("我知道了", MergeForwardDismissClick)
        }
    }

    override operator fun invoke(builder: AlertBuilder<out DialogInterface>) = configureDialog(builder)
}
