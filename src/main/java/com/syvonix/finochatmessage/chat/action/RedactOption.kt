/*
 * Offers recall of the user's own message from the menu. isEnabled decides whether the option
 * applies from the message type, sender, send state and an age limit. execute confirms with a
 * dialog before acting. Delivered messages are redacted through the sender: text bodies are stored
 * first, and media files are also deleted from the netdisk in the background. Undelivered or
 * unknown-device events are instead removed locally from the data handler and the adapter.
 */
package com.syvonix.finochatmessage.chat.action

import com.syvonix.finochat.api.NetdiskApiFactory
import com.syvonix.finochat.repository.matrix.isTextMessage
import com.syvonix.finochat.repository.message.RedactHelper
import com.syvonix.finochat.repository.message.MessageSender
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.completableIoMain
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message

class RedactOption(
    event: Event,
    private val messageSendService: MessageSender,
    message: Message
) : MenuAction(event, message) {
    override fun getMenuItemId() = R.id.redact_message

    /**
     * Wallet red packets and transfers can never be recalled, whatever their age or state.
     */
    override fun isEnabled(): Boolean {
        if (event.type == Event.EVENT_TYPE_MESSAGE) {
            when (message.msgtype) {
                "m.wallet.redpacket", "m.wallet.transfer" -> {
                    return false
                }
            }
        }

        if (event.type != Event.EVENT_TYPE_MESSAGE_ENCRYPTION &&
            event.sender == session.myUserId &&
            !event.isSending
        ) {
            // A limit of 0 means there is no age limit. For example, with a limit of 120000 ms, a
            // message sent 90 s ago passes and one sent 150 s ago does not.
            if (System.currentTimeMillis() - event.originServerTs <= ServiceLocator.getInstance().options.chat.msgRedactLimit
                || ServiceLocator.getInstance().options.chat.msgRedactLimit == 0L
            ) {
                return true
            }
        }
        // 发送失败 或 存在未知设备
        return event.isUndeliverable || event.isUnknownDevice
    }

    override fun execute() {
        if (!this.isEnabled()) {
            // The limit is divided by 60000 to show whole minutes, so 120000 ms shows as 2.
            activity.toast("发送时间超过${ServiceLocator.getInstance().options.chat.msgRedactLimit / 60000}分钟的消息，不能被撤回")
            return
        }
        activity.alert("${activity.getString(R.string.redact)}?") {
            positiveButton(R.string.confirm) {
                if (!event.isUndeliverable && !event.isUnknownDevice) {
                    // The age is checked again on confirm because time passes while the dialog is
                    // open. Undeliverable and unknown-device events skip this check.
                    if (ServiceLocator.getInstance().options.chat.msgRedactLimit != 0L &&
                        System.currentTimeMillis() - event.originServerTs > ServiceLocator.getInstance().options.chat.msgRedactLimit
                    ) {
                        activity.toast("发送时间超过${ServiceLocator.getInstance().options.chat.msgRedactLimit / 60000}分钟的消息，不能被撤回")
                        return@positiveButton
                    }
                }
                if (!event.isUndeliverable && !event.isUnknownDevice) {
                    if (this@RedactOption.message.isTextMessage()) {
                        // The text body is saved under the event id before the redaction is sent.
                        RedactHelper.store(event.eventId, this@RedactOption.message.body)
                    }
                    messageSendService.redactEvent(event.eventId)
                    (this@RedactOption.message as? MediaMessage)?.let {
                        with(NetdiskApiFactory.getNetdiskApi()) {
                            redactTimeline(it.url).completableIoMain()
                        }.subscribe({
                            AppLogger.logInfo("RedactOption", "delete file success")
                        }, {
                            AppLogger.logErrorWithThrowable("RedactOption", "delete file failed", it)
                        })
                    }
                } else {
                    // Events that never reached the server are not redacted. They are deleted from
                    // local data and their list row is removed.
                    session.dataHandler.deleteRoomEvent(event)
                    adapter.removeRowById(event.eventId)
                }
            }
            negativeButton(R.string.cancel) { }
        }.show()
    }
}
