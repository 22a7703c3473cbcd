/*
 * Callback that, when invoked with a Boolean, logs the held event's content serialized to JSON at
 * verbose level under the RoomActivity tag.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import org.gallarel.androidsdk.rest.model.Event

internal class EventAddedCallback(val event: Event) : (Boolean) -> Unit {
    fun logEventAdded(success: Boolean) {
        AppLogger.logger.logVerbose("RoomActivity", "add ${ChatHelper.toJson(event.content)} ok")
    }

    override operator fun invoke(success: Boolean) = logEventAdded(success)
}
