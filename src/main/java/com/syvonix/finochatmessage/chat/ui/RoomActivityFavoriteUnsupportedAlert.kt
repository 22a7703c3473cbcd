/*
 * Fills an alert builder with a notice that chat-record and other special messages can't be
 * favorited, plus a dismissing acknowledge button.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object RoomActivityFavoriteUnsupportedAlert : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(pBuilder: AlertBuilder<DialogInterface>) {
        pBuilder.message = "选择的消息中，聊天记录或其他特殊消息不支持收藏"
        pBuilder.positiveButton("我知道了") { dialog -> dialog.dismiss() }
    }
}
