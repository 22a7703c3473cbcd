/*
 * Copies a chat message's text to the clipboard from the message menu, but refuses with a toast
 * when the room is encrypted or marked secret. URL messages copy their link. Other messages copy
 * the user's current selection in the text holder, falling back to the event's rendered text.
 * After copying, it clears the selection and drops the adapter's holder callback.
 */
package com.syvonix.finochatmessage.chat.action

import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.TextMessageViewHolder
import com.syvonix.utility.utils.ClipboardUtils
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.util.EventDisplay

class CopyAction(
    event: Event,
    message: Message,
    private val holder: CommonInfoViewHolder
) : MenuAction(event, message) {
    override fun getMenuItemId() = R.id.copy

    /**
     * Copying is offered only for plain text, alert and reply message types.
     */
    override fun isSupportedType(type: String): Boolean {
        return type == Message.MSGTYPE_TEXT ||
                type == "m.alert" ||
                type == "fc.convo.reply"
    }

    override fun execute() {
        val serviceLocator = ServiceLocator.getInstance()
        val session = serviceLocator.sessionManager.getCurrentSession()
        // If there is no session or the room is unknown, both room checks are skipped and copying
        // goes ahead.
        val room = session?.dataHandler?.getRoom(event.roomId)
        if (room != null) {
            if (room.isEncrypted) {
                activity.toast(R.string.fc_e2ee_room_forbid_copy)
                return
            } else if (room.state?.is_secret == true) {
                activity.toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此群是保密群，禁止复制"))
                return
            }
        }
        // A URL message with no info copies an empty string. Any other message is read through
        // TextMessageViewHolder, so a partial selection wins over the whole rendered event.
        val text = if (message is UrlMessage) {
            (message as UrlMessage).info?.url ?: ""
        } else {
            (holder as TextMessageViewHolder).selectionHelper?.selectedText?.text
                ?: EventDisplay(activity, event, roomState).textualDisplay.toString()
        }
        ClipboardUtils.copyText(activity, text)
        (holder as TextMessageViewHolder?)?.selectionHelper?.clearSelection()
        adapter.holderCallback = null
    }
}
