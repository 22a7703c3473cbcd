/*
 * Configures an Anko alert saying voice or other special messages cannot be forwarded one by one,
 * with one acknowledge button that dismisses it.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object ForwardUnsupportedDialog : Function1<AlertBuilder<out DialogInterface>, Unit> {
    fun configureDialog(builder: AlertBuilder<out DialogInterface>) {
        builder.apply {
            message = "选择的消息中，语音或其他特殊消息不支持逐条转发"
            positiveButton("我知道了", DismissDialog)
        }
    }
    override operator fun invoke(builder: AlertBuilder<out DialogInterface>) = configureDialog(builder)
}
