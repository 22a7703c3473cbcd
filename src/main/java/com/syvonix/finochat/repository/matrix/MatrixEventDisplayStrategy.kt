/*
 * Decides, for the SDK's event display hook, whether each timeline event is shown.
 * isDisplayableEvent first takes the answer of the chat room manager's event handler when it gives
 * one. Otherwise it hides some state notices in dispatch rooms and, under the swan feature, hides
 * dispatch-room events up to the time found by findDispatchEndTimestamp. Any event still undecided
 * is judged by its type and message content. The app context is read from the session manager
 * once, on first use of the object, and every EventDisplay built here shares it.
 */
package com.syvonix.finochat.repository.matrix

import android.annotation.SuppressLint
import android.text.TextUtils
import com.syvonix.finochat.services.AccountType
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finocustomerserviceapi.DispatchState
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.rest.model.BaseConvoMessage
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.EventDisplay
import org.gallarel.androidsdk.util.Injection
import org.gallarel.androidsdk.util.JsonUtils

@SuppressLint("StaticFieldLeak")
object MatrixEventDisplayStrategy : Injection.IEventDisplayStrategy {

    private val tag = MatrixEventDisplayStrategy::class.java.simpleName
    private val appContext = ServiceLocator.getInstance().sessionManager.getAppContext()

    /**
     * Sorts events newest first: the arguments are swapped, so a larger originServerTs sorts
     * earlier, and an element that is not an Event fails the cast when compared.
     */
    private class EventTimestampComparator<T> : Comparator<T> {
        override fun compare(e1: T, e2: T): Int {
            return compareValues((e2 as Event).originServerTs, (e1 as Event).originServerTs)
        }
        
    }

    /**
     * Returns the origin timestamp of the newest dispatch_filter event whose filter is END,
     * skipping ENDs that were ACCEPTED with acceptRoomId equal to this room. It returns null for a
     * null room, for no such events, or when no END qualifies. Example: ENDs at ts 500 (accepted
     * into this room) and 300 (accepted elsewhere) give 300.
     */
    private fun findDispatchEndTimestamp(room: Room?): Long? {
        val events = room?.store?.getRoomMessages(room.roomId)?.filter {
            it.type == "m.modular.swan.dispatch_filter"
        } ?: emptyList()
        for (event in events.sortedWith(EventTimestampComparator())) {
            // Events without content are skipped; filter and dispatchState are read with asString,
            // so the content must carry both.
            val dispatchContent = event.content?.asJsonObject ?: continue
            val filter = dispatchContent["filter"].asString
            val dispatchState = dispatchContent["dispatchState"].asString
            val acceptRoomId = dispatchContent["acceptRoomId"]?.asString

            // an END accepted into this same room is skipped
            if (filter == "END" && dispatchState == DispatchState.ACCEPTED.name && acceptRoomId == room?.roomId) {
                continue
            }

            if (filter == "END") {
                return event.originServerTs
            }

            // Non-END filters are only logged, and the scan moves on to older events.
            AppLogger.logger.logError(tag, "eventId: ${event.eventId},timestamp: ${event.originServerTs}, filter: $filter")
        }

        return null
    }

    /**
     * Builds an EventDisplay only to test its rendered text; an event without content fields
     * counts as having no text.
     */
    private fun hasTextualDisplay(event: Event, roomState: RoomState): Boolean {
        val eventDisplay = EventDisplay(appContext, event, roomState)

        if (event.hasContentFields()) {
            val textualDisplay = eventDisplay.textualDisplay.toString()
            return textualDisplay.isNotEmpty()
        }

        return false
    }

    override fun isDisplayableEvent(event: Event, roomState: RoomState): Boolean {
        val eventType = event.type
        val currentSession = ServiceLocator.getInstance().sessionManager.getCurrentSession()
        val room = currentSession?.dataHandler?.getRoom(roomState.roomId)

        // ask chatRoomManager
        val displayable = ServiceLocator.getInstance().chatRoomManager.getRoomEventHandler()?.isDisplayableEvent(event, roomState)
        // Any non-null answer from the room event handler overrides every rule below; only null
        // falls through.
        if (displayable != null) {
            return displayable
        }

        // hide state notices in dispatch rooms and, if configured, member notices
        if (listOf(
                Event.EVENT_TYPE_STATE_ROOM_NAME,
                Event.EVENT_TYPE_STATE_ROOM_MEMBER,
                Event.EVENT_TYPE_STATE_POWER_LEVELS
            ).contains(eventType) && room != null
        ) {
            // In dispatch rooms, room name, member and power-level notices are all hidden;
            // elsewhere only member notices are hidden, and only when hide_in_out_channel_notice
            // is set.
            val topic = RoomTopicPropertyKt.roomTopicProperty(room)
            val type = topic.custService?.type
            if (type == "dispatch") return false
            // Power levels come from the room's own state, not from the RoomState argument, which
            // this local name hides.
            val roomState = room.state
            val powerLevels = roomState.powerLevels
            if (powerLevels != null && powerLevels.hide_in_out_channel_notice && eventType == Event.EVENT_TYPE_STATE_ROOM_MEMBER)
                return false
        }

        // swan: hide events of a dispatch room up to its latest end
        val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature()
        // Under swan, a dispatch room hides events up to and including its end. With an end at ts
        // 1000, an event at 1000 is hidden and one at 1001 goes on to the type checks.
        if (feature.isSwan()) {
            val type = if (room != null) RoomTopicPropertyKt.roomTopicProperty(room).custService?.type else null
            if (type == "dispatch") {
                val dispatchEndTimestamp = findDispatchEndTimestamp(room)
                if (dispatchEndTimestamp != null && event.originServerTs <= dispatchEndTimestamp) {
                    return false
                }
            }
        }

        return when (eventType) {
            //以下各种类型事件根据不同情况，返回true使结果显示在timeline上，或者返回false使不消息不显示
            //如：从eventType跳转到eventContent再根据msgtype,判断是否显示
            Event.EVENT_TYPE_MESSAGE -> {
                val message = JsonUtils.toMessage(event.content)
                // Convo replies show unless hide is true; a null hide still shows.
                if (message.msgtype == "fc.convo.reply") {
                    (message as BaseConvoMessage).hide != true
                } else if (message.msgtype == "fc.convo.ui") {
                    val content = event.content
                    val layout = content.asJsonObject?.get("layout")

                    val layoutType = layout?.asJsonObject?.get("type")?.asString
                    val display = layout?.asJsonObject?.get("display")?.asJsonObject
                    val displayType = display?.get("type")?.asString

                    // UI messages show only when the layout type is not assist and the display
                    // type is inplace or replace, so a missing display type hides the message.
                    !(
                            listOf<String?>("assist").contains(layoutType) ||
                                    !listOf<String?>(
                                        "inplace",
                                        "replace"
                                    ).contains(displayType)
                            )
                } else {
                    val extra = message.extra
                    // Compliance notices are hidden before any account-type check.
                    if (extra?.get("noticeType") == "COMPLIANCE") {
                        return false
                    }

                    //retail模式，过滤掉retailVisible为false的消息
                    val options = ServiceLocator.getInstance().options
                    // Account-type filters hide a message only on an explicit false; a missing
                    // flag keeps it.
                    if (options.appType == AccountType.RETAIL.value) {
                        val retailVisible = message.extra?.get("retailVisible")
                        if (retailVisible == false) {
                            return false
                        }
                    }

                    //staff模式，过滤掉staffVisible为false的消息
                    val options1 = ServiceLocator.getInstance().options
                    if (options1.appType == AccountType.STAFF.value) {
                        val staffVisible = message.extra?.get("staffVisible")
                        if (staffVisible == false) {
                            return false
                        }
                    }

                    // Any other message shows only with a non-empty body.
                    !TextUtils.isEmpty(message.body)
                }
            }
            Event.EVENT_TYPE_MESSAGE_ENCRYPTED, Event.EVENT_TYPE_MESSAGE_ENCRYPTION -> {
                // Encrypted events show only when EventDisplay renders text for them.
                return hasTextualDisplay(event, roomState)
            }

            Event.EVENT_TYPE_STATE_ROOM_NAME, Event.EVENT_TYPE_STATE_POWER_LEVELS -> {
                // State notices that reach this point show only when EventDisplay renders
                // non-empty text.
                val eventDisplay = EventDisplay(appContext, event, roomState)
                val eventTxt = eventDisplay.textualDisplay
                !TextUtils.isEmpty(eventTxt)
            }

            Event.EVENT_TYPE_STATE_ROOM_MEMBER -> {
                val eventDisplay = EventDisplay(appContext, event, roomState)
                val eventTxt = eventDisplay.textualDisplay
                !TextUtils.isEmpty(eventTxt)
            }

            // Call, redaction and dispatch events always show here; any other type is hidden.
            Event.EVENT_TYPE_CALL_INVITE -> {
                true
            }

            Event.EVENT_TYPE_CALL_ANSWER -> {
                true
            }

            Event.EVENT_TYPE_CALL_HANGUP -> {
                true
            }

            Event.EVENT_TYPE_REDACTION -> {
                true
            }

            "m.modular.swan.dispatch" -> {
                true
            }

            else -> false

        }
    }
}
