package com.syvonix.finochat.repository.message

import android.os.Handler
import android.os.Looper
import com.syvonix.finochat.util.AppLogger
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.EventTimeline
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomPreviewData
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError

/**
 * Feeds a message list from one room's timeline: the first load, back paging, and the live
 * events, send results and member changes of the room, all reported on the main thread.
 * The timeline is the one the listener holds (the live one, or one around a focused event).
 */
class MessagesService(
    private val session: MXSession,
    private val roomId: String,
    private var listener: MessagesListener?
) {

    interface MessagesListener {
        var eventTimeLine: EventTimeline

        fun onTimelineReady()

        fun onTimelineEvent(event: Event, direction: EventTimeline.Direction, roomState: RoomState)

        fun onEventSent(event: Event?, prevEventId: String?)

        fun onEventSendStateChanged(event: Event)

        fun onInitialMessagesLoaded()

        fun onReadyToDisplay()

        fun onMembersUpdated(role: List<String>?)

        fun onNoMoreHistory()

        fun showTopLoader()

        fun hideTopLoader()

        fun onAdapterRefresh()

        fun getRoomPreviewData(): RoomPreviewData?
    }

    companion object {
        private const val LOG_TAG = "MessagesService"
    }

    private val handler = Handler(Looper.getMainLooper())
    private var timeline: EventTimeline? = null
    private var room: Room? = null
    private var started = false

    private val timelineListener = EventTimeline.EventTimelineListener { event, direction, roomState ->
        onMain { listener?.onTimelineEvent(event, direction, roomState) }
    }

    private val roomListener = object : MXEventListener() {
        override fun onEventSent(event: Event, prevEventId: String?) {
            onMain { listener?.onEventSent(event, prevEventId) }
        }

        override fun onEventSentStateUpdated(event: Event) {
            onMain { listener?.onEventSendStateChanged(event) }
        }

        override fun onLiveEvent(event: Event, roomState: RoomState) {
            if (Event.EVENT_TYPE_STATE_ROOM_MEMBER == event.type) {
                val userId = event.stateKey
                onMain { listener?.onMembersUpdated(if (userId != null) listOf(userId) else null) }
            }
        }

        override fun onRoomFlush(roomId: String) {
            onMain { listener?.onAdapterRefresh() }
        }

        // New read receipts change the "read by" count the rows show.
        override fun onReceiptEvent(roomId: String, senderIds: List<String>) {
            onMain { listener?.onAdapterRefresh() }
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }

    /** Takes the listener's timeline and starts hearing it and the room. */
    fun start() {
        val currentListener = listener ?: return
        val eventTimeline = currentListener.eventTimeLine
        timeline = eventTimeline
        room = eventTimeline.room ?: session.dataHandler.getRoom(roomId)
        attach()
        started = true
    }

    private fun attach() {
        timeline?.addEventTimelineListener(timelineListener)
        room?.addEventListener(roomListener)
    }

    /** Hears the timeline and the room again after a release (adding twice is ignored). */
    fun resume() {
        if (timeline != null) {
            attach()
        }
    }

    fun release() {
        timeline?.removeEventTimelineListener(timelineListener)
        room?.removeEventListener(roomListener)
        started = false
    }

    fun setListener(listener: MessagesListener?) {
        this.listener = listener
    }

    /**
     * The live timeline hands over the stored messages at once. A timeline around an event loads
     * the page that ends with that event, then the page after it, before the list is shown.
     */
    fun loadInitialMessages(restored: Boolean) {
        val eventTimeline = timeline ?: return
        AppLogger.logInfo(LOG_TAG, "loadInitialMessages room $roomId restored=$restored")
        eventTimeline.initHistory()
        if (eventTimeline.isLiveTimeline) {
            listener?.onTimelineReady()
            listener?.onInitialMessagesLoaded()
            listener?.onReadyToDisplay()
        } else {
            listener?.showTopLoader()
            val started = eventTimeline.backPaginate(object : InitialPageCallback() {
                override fun onDone() {
                    val forward = eventTimeline.forwardPaginate(object : InitialPageCallback() {
                        override fun onDone() {
                            initialLoadDone()
                        }
                    })
                    if (!forward) {
                        initialLoadDone()
                    }
                }
            })
            if (!started) {
                initialLoadDone()
            }
        }
    }

    private fun initialLoadDone() {
        onMain {
            listener?.hideTopLoader()
            listener?.onTimelineReady()
            listener?.onInitialMessagesLoaded()
            listener?.onReadyToDisplay()
        }
    }

    private abstract inner class InitialPageCallback : ApiCallback<Int> {
        abstract fun onDone()

        override fun onSuccess(info: Int?) = onDone()

        override fun onNetworkError(e: Exception) {
            AppLogger.logVerbose(LOG_TAG, "initial load failed: " + e.message)
            onDone()
        }

        override fun onMatrixError(e: MatrixError) {
            AppLogger.logVerbose(LOG_TAG, "initial load failed: " + e.errcode)
            onDone()
        }

        override fun onUnexpectedError(e: Exception) {
            AppLogger.logVerbose(LOG_TAG, "initial load failed: " + e.message)
            onDone()
        }
    }

    fun canBackPaginate(): Boolean = timeline?.canBackPaginate() ?: false

    /** Asks for the page before the oldest event; false when no request was started. */
    fun backPaginate(callback: ApiCallback<Int>): Boolean {
        val eventTimeline = timeline ?: return false
        if (!eventTimeline.canBackPaginate()) {
            listener?.onNoMoreHistory()
            return false
        }
        return eventTimeline.backPaginate(object : ApiCallback<Int> {
            override fun onSuccess(info: Int?) {
                callback.onSuccess(info)
                if (!eventTimeline.canBackPaginate()) {
                    listener?.onNoMoreHistory()
                }
            }

            override fun onNetworkError(e: Exception) = callback.onNetworkError(e)

            override fun onMatrixError(e: MatrixError) = callback.onMatrixError(e)

            override fun onUnexpectedError(e: Exception) = callback.onUnexpectedError(e)
        })
    }
}
