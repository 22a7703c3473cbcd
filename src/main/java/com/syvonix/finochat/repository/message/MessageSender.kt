/*
 * Sends text, structured, media and custom events for one room, and resends events that failed
 * earlier. Every outgoing message first becomes a MessageRow through buildRowFromEvent: the
 * content is stamped with orderId and extra fields, the row is passed to the SendCallback, and it
 * is stored before sendRow hands it to room.sendEvent. Media methods first upload the file through
 * the media cache, possibly encrypted, then rewrite the row's content with the remote URL and call
 * sendRow. Network and upload callbacks are posted to a main-thread Handler before they touch the
 * UI or the callback. The shared resendingEvents queue is advanced one event per successful send.
 */
package com.syvonix.finochat.repository.message

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Point
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.model.room.EnterRoomContent
import com.syvonix.finochat.model.room.VersionInfo
import com.syvonix.finochat.repository.ActivityTracker
import com.syvonix.finochat.repository.matrix.MessageFlagsKt
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt
import com.syvonix.finochat.repository.matrix.getDirectUserId
import com.syvonix.finochat.repository.matrix.isTwoMemberRoom
import com.syvonix.finochat.repository.matrix.verifyUnknownDevices
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.repository.stock.StockManager
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.AccountType
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.AppUtils
import com.syvonix.finochat.util.DurationUtils
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.JsonUtils2
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finocustomerserviceapi.DispatchState
import com.syvonix.utility.utils.ClipboardUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.crypto.MXCryptoError
import org.gallarel.androidsdk.crypto.MXEncryptedAttachments
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.BaseConvoMessage
import org.gallarel.androidsdk.rest.model.ConvoReplyMessage
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionMessage
import org.gallarel.androidsdk.rest.model.message.LocationInfo
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.ProductInfo
import org.gallarel.androidsdk.rest.model.message.ProductMessage
import org.gallarel.androidsdk.rest.model.message.Signal
import org.gallarel.androidsdk.rest.model.message.UrlInfo
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.Timer

/**
 *  Sends messages, media and room events for a single room.
 */
class MessageSender @JvmOverloads constructor(
    private val session: MXSession,
    private val room: Room,
    private val callback: SendCallback = object : SendCallback {}
) {
    companion object

    // Receives row and event changes from MessageSender; every member has a default, so an
    // implementer overrides only what it needs.
    interface SendCallback {

        /**
         * Bounds the cached size of an unencrypted video thumbnail in uploadVideoContent; by
         * default it comes from ScreenSize.
         */
        val maxWidth: Int
            get() = ScreenSize.maxWidth

        val maxHeight: Int
            get() = ScreenSize.maxHeight

        /**
         * Computes both bounds once, on first access, from the screen size of the application
         * context.
         */
        companion object ScreenSize {

            private val maxWidth: Int

            private val maxHeight: Int

            init {
                // The point starts at (0, 0); if getScreenSize leaves it unchanged, both bounds
                // come out as 0.
                val point = Point(0, 0)
                ClipboardUtils.getScreenSize(
                    ServiceLocator.getInstance().sessionManager.applicationContext,
                    point
                )

                // Portrait 1080x1920 gives maxWidth round(648) = 648 and maxHeight round(768) =
                // 768; landscape 1920x1080 gives round(768) = 768 and round(648) = 648. A square
                // screen takes the else branch.
                if (point.x < point.y) {
                    maxWidth = Math.round(point.x * 0.6f)
                    maxHeight = Math.round(point.y * 0.4f)
                } else {
                    maxWidth = Math.round(point.x * 0.4f)
                    maxHeight = Math.round(point.y * 0.6f)
                }
            }

        }

        /**
         * The event callbacks are no-ops by default, so a sender built with the default
         * SendCallback sends without notifying anyone.
         */
        fun onEventUpdated(event: Event) = Unit

        fun onEventDeleted(eventId: String) = Unit

        fun onEventFailed(event: Event, code: String, error: String) = Unit

        fun onMessageAdded(messageRow: MessageRow) = Unit

        fun onRowChanged(row: MessageRow?) = Unit
    }

    private val context = ServiceLocator.getInstance().sessionManager.context

    private val mediasCache = session.mediasCache
    private val store = session.dataHandler.store
    private val roomId = room.roomId
    // Main-looper handler; network and upload callbacks post through it before they show toasts,
    // call SendCallback or touch resendingEvents.
    private val handler = Handler(Looper.getMainLooper())
    // Queue of events still waiting to be resent. resendPendingEvents replaces it, and each
    // successful send in sendRow takes its head and resends it.
    private var resendingEvents: ArrayList<Event> = ArrayList()
    // Timers keyed by event id; resendEvent removes the entry for the event it resends.
    private val timers = HashMap<String, Timer>()

    // Wraps a raw type and JSON content in an Event sent by the current user in this room, then
    // goes through the common row path.
    private fun buildRowFromContent(type: String, content: JsonObject): MessageRow =
        buildRowFromEvent(Event(type, content, session.myUserId, roomId))

    private fun buildRowFromMessage(message: Message): MessageRow =
        buildRowFromEvent(Event(message, session.myUserId, roomId))

    // Common path for every new outgoing row. It rewrites the content through a Message, shows the
    // row through onMessageAdded, then stores and commits it. The content is rewritten first, so
    // the stored copy already holds the added orderId and extra fields.
    private fun buildRowFromEvent(event: Event): MessageRow {
        // The content is parsed into a Message so orderId and extra can be set, then serialised
        // back into the event below.
        val message = JsonUtils.toMessage(event.getContent())

        // The orderId comes from the session's swan content and may be null; sendMessage writes
        // this key after a dispatch order is created.
        message.orderId = ServiceLocator.getInstance().sessionManager.currentSession
            ?.dataHandler?.getSwanContent("orderId")

        if (RoomHelper.isSendEnterRoom(room)) {
            // Any existing extra is copied into a fresh HashMap before writing. The caller's map,
            // which sendText passes through unchanged, therefore gets no "to" or "stopBot"
            // entries.
            message.extra = message.extra?.let { HashMap(it) } ?: HashMap()
            message.extra["to"] = room.getDirectUserId()
        }
        // Matches on the enum's name string, so only the exact value "DISPATCHING" stored in swan
        // content sets stopBot.
        if (ServiceLocator.getInstance().sessionManager.currentSession
                ?.dataHandler?.getSwanContent("dispatchState") == DispatchState.DISPATCHING.name
        ) {
            message.extra = message.extra?.let { HashMap(it) } ?: HashMap()
            message.extra["stopBot"] = true
        }

        event.content = JsonUtils.toJson(message)

        val row = MessageRow(event, room.state)

        // The row is announced before it is stored or sent, so the UI shows it at once in its
        // initial sent state.
        callback.onMessageAdded(row)

        storeOutgoingEvent(event)

        return row
    }

    // Marks the row's event UNDELIVERABLE and shows a long generic upload-error toast.
    private fun showUploadError(i: Int, s: String?, row: MessageRow) {
        row.event.mSentState = Event.SentState.UNDELIVERABLE
        Toast.makeText(
            context,
            context!!.getString(R.string.file_upload_error),
            Toast.LENGTH_LONG
        )
            .show()
    }

    // Sends an already stored row. It recomputes orderId, blocks direct rooms that don't have two
    // members, skips undeliverable events, then calls room.sendEvent. The results are routed to
    // SendCallback, the optional apiCallback, statistics and the resend queue.
    private fun sendRow(row: MessageRow, apiCallback: ApiCallback<Void>? = null) {
        val event = row.event

        val message = JsonUtils.toMessage(event.getContent())

        // Overwrites any orderId set earlier. It is kept only when the room topic has a customer
        // service entry of type "dispatch" whose isClosed is not true (null counts as open);
        // otherwise it becomes null.
        message.orderId =
            RoomTopicPropertyKt.roomTopicProperty(room).custService?.takeIf { it.type == "dispatch" && it.isClosed != true }?.orderId

        event.content = JsonUtils.toJson(message)

        // A direct room that isn't a two-member room is refused before any network call. The event
        // is marked UNDELIVERABLE, a toast is posted, and apiCallback gets a MatrixError with code
        // "NOT_FRIEND".
        if (RoomSummaryUtils.isDirectRoomById(session.dataHandler, roomId) && !room.isTwoMemberRoom()) {
            session.dataHandler.updateEventState(event, Event.SentState.UNDELIVERABLE)
            val errorMessage =
                context.getString(R.string.fc_are_not_friends_can_not_send_message_tip)
            callback.onEventFailed(event, "", errorMessage)
            handler.post {
                context.toast(errorMessage)
            }
            apiCallback?.onMatrixError(MatrixError("NOT_FRIEND", errorMessage))
            return
        }

        // This check runs after the friend check, so in such a direct room even an already
        // undeliverable event is reported as failed.
        if (event.isUndeliverable) {
            // don't try to resend the message
            AppLogger.logger.logVerbose("MessageSendService", "sendEvent  Undeliverable")
            return
        }

        AppLogger.logger.logInfo(
            "MessageSendService",
            "send message eventId:${event.eventId} content:${event.contentAsJsonObject}"
        )
        // Send latency for statistics is measured from here to the first result callback.
        val startTime = System.currentTimeMillis()
        // Receives 0 on success and 1 on any failure. Statistics and the room event handler are
        // informed only for plain message events, not for custom event types.
        val onDone: (Int) -> Unit = { error ->
            if (event.type == Event.EVENT_TYPE_MESSAGE) {
                // A missing or non-string msgtype is tracked as an empty string.
                val messageType =
                    JsonUtils2.getStringOrNull(event.getContent().asJsonObject?.get("msgtype")) ?: ""
                StatisticsManager.INSTANCE.trackMessageSent(
                    roomId,
                    event.eventId,
                    messageType,
                    event.sender,
                    System.currentTimeMillis() - startTime,
                    error
                )

                val chatRoomManager = ServiceLocator.getInstance().chatRoomManager
                chatRoomManager.roomEventHandler?.onMessageSended(
                    room,
                    message,
                    event
                )
            }
        }

        room.sendEvent(event, object : ApiCallback<Void> {
            override fun onSuccess(void: Void?) {
                // The success work is posted to the main thread, so resendingEvents is read and
                // changed only there, as in resendPendingEvents.
                handler.post {
                    AppLogger.logger.logInfo(
                        "MessageSendService",
                        "send message success, eventId:${event.eventId} error:${event.unsentException?.message}, ${event.unsentMatrixError?.message}"
                    )
                    callback.onEventUpdated(event)
                    apiCallback?.onSuccess(null)

                    // Once sent, resend the pending events one by one
                    if (resendingEvents.size > 0) {
                        val oldestEvent = resendingEvents[0]
                        resendEvent(oldestEvent)
                        resendingEvents.removeAt(0)
                    }
                }
                // The message count and onDone run on the thread of the callback itself, not
                // inside the post.
                StatisticsManager.INSTANCE.trackMessageCount()
                onDone(0)
            }

            // Shows a failure for the event. An undeliverable event with an exception gets that
            // exception's message; otherwise a Matrix error gets a text chosen by its code. In
            // every case the row is refreshed.
            private fun notifyFailure(event: Event) {
                handler.post {
                    AppLogger.logger.logVerbose(
                        "MessageSendService",
                        "send message failed, eventId:${event.eventId}")
                    if (event.unsentException != null && event.isUndeliverable) {
                        val text =
                            "${context!!.getString(R.string.unable_to_send_message)} : ${event.unsentException.localizedMessage}"
                        callback.onEventFailed(event, "", text)
                        Toast.makeText(
                            context,
                            text,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    } else if (event.unsentMatrixError != null) {
                        val errorCode = event.unsentMatrixError.errcode
                        AppLogger.logger.logVerbose("MessageSendService", "errorCode: $errorCode")
                        val errorMsg = when (errorCode) {
                            // Only FORBIDDEN maps to a text. Any other code gives an empty
                            // errorMsg, so the toast reads the generic prefix followed by " : .".
                            MatrixError.FORBIDDEN -> context.getString(R.string.all_forbidden)
                            else -> ""
                        }
                        callback.onEventFailed(event, errorCode, errorMsg)
                        Toast.makeText(
                            context,
                            "${context!!.getString(R.string.unable_to_send_message)} : $errorMsg.",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                    callback.onRowChanged(row)
                }
            }

            override fun onNetworkError(e: Exception) {
                notifyFailure(event)
                apiCallback?.onNetworkError(e)
                onDone(1)
            }

            override fun onMatrixError(e: MatrixError) {
                // A send blocked by unknown devices is not shown as a failure. The user is asked
                // to verify the devices, and on completion every pending event in the room is
                // resent.
                if (event.mSentState == Event.SentState.FAILED_UNKNOWN_DEVICES) {
                    handler.post {
                        callback.onRowChanged(row)
                        verifyUnknownDevices(
                            ServiceLocator.getInstance().sessionManager.applicationContext,
                            e as MXCryptoError
                        ) {
                            resendPendingEvents()
                        }
                    }
                } else {
                    notifyFailure(event)
                }
                apiCallback?.onMatrixError(e)
                onDone(1)
            }

            override fun onUnexpectedError(e: Exception) {
                notifyFailure(event)
                apiCallback?.onUnexpectedError(e)
                onDone(1)
            }
        })
    }

    // Stores the event in the room and commits the store at once, so the outgoing row survives
    // before the send completes.
    private fun storeOutgoingEvent(event: Event): Event {
        room.storeOutgoingEvent(event)
        store.commit()
        return event
    }

    // Collects the room's undeliverable events first, then its unknown-device events; a null list
    // from the store is skipped. This order is the resend order used by resendPendingEvents.
    private fun loadUnsentEvents(): List<Event> {
        val unsentEvents = ArrayList<Event>()
        val undeliverableEvents =
            session.dataHandler.store.getUndeliverableEvents(room.roomId)
        val unknownDeviceEvents =
            session.dataHandler.store.getUnknownDeviceEvents(room.roomId)
        if (undeliverableEvents != null) {
            unsentEvents.addAll(undeliverableEvents)
        }
        if (unknownDeviceEvents != null) {
            unsentEvents.addAll(unknownDeviceEvents)
        }

        return unsentEvents
    }

    // Sends an enter or leave signal only when RoomHelper allows it for this room. The event goes
    // straight to room.sendEnterRoom, so unlike messages it is neither added as a row nor stored.
    private fun sendRoomAction(type: String) {
        if (RoomHelper.isSendEnterRoom(room)) {
            // The version info carries the OS release, the device model, the app name (empty when
            // null) and the app version name.
            val version =
                VersionInfo(
                    3,
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    AppUtils.getAppName(context) ?: "",
                    AppUtils.getVersionName(context)
                )
            val content =
                EnterRoomContent(session.myUserId, roomId, version)
            val contentJson = ChatHelper.getGson().toJsonTree(content).asJsonObject
            val extra = JsonObject()
            // The direct peer's user id is set as extra.to, the same field buildRowFromEvent adds
            // to ordinary messages in such rooms.
            extra.addProperty("to", room.getDirectUserId())
            contentJson.add("extra", extra)

            val event = Event(type, contentJson, session.credentials.userId, room.roomId)
            room.sendEnterRoom(event)
        }
    }

    // Shown when attachment encryption returns null; the dialog needs a non-null context, and its
    // only button just closes it.
    private fun showEncryptFailureDialog() {
        if (context != null) {
            AlertDialog.Builder(context)
                .setMessage("Fail to encrypt?")
                .setPositiveButton(
                    android.R.string.yes,
                    NoOpClickListener.instance
                )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }
    }

    // A shared listener that does nothing; the holder object creates the single instance on first
    // access.
    private class NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }

        private object NoOpClickListenerHolder {
            val instance =
                NoOpClickListener()
        }

        companion object {
            val instance: NoOpClickListener
                get() = NoOpClickListenerHolder.instance
        }
    }

    // Returns ApiClient.apiPrefix when the license enables the net-disk feature, else an empty
    // string; each upload passes this value to uploadContent.
    private fun getNetDiskPrefix(): String {
        val license = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        val feature = license.getFeature()
        return if (feature.isNetDisk) ApiClient.apiPrefix else ""
    }

    fun enterRoom() {
        sendRoomAction("m.room._ext.enter")
    }

    // Asks the server to redact the event. A success with a non-null event posts a
    // RedactEventRunnable; a null event is ignored, and every error is logged and shown as a short
    // toast.
    fun redactEvent(eventId: String) {
        room.redact(eventId, object : ApiCallback<Event> {
            override fun onSuccess(event: Event?) {
                if (event == null) return
                handler.post(RedactEventRunnable(event))
            }

            override fun onNetworkError(e: Exception) {
                AppLogger.logger.logErrorWithThrowable("MessageSendService", "redact onNetworkError:", e)
                showRedactError()
            }

            override fun onMatrixError(e: MatrixError) {
                AppLogger.logger.logVerbose("MessageSendService", "redact onMatrixError:${e.localizedMessage}")
                showRedactError()
            }

            override fun onUnexpectedError(e: Exception) {
                AppLogger.logger.logErrorWithThrowable("MessageSendService", "redact onUnexpectedError:", e)
                showRedactError()
            }

            private fun showRedactError() {
                Toast.makeText(
                    context,
                    context!!.getString(R.string.could_not_redact),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
    }

    private class RedactEventRunnable constructor(
        private val event: Event
    )
        : Runnable {
        override fun run() {
            val redactedEvent = Event()
            redactedEvent.roomId = event.roomId
            redactedEvent.redacts = event.eventId
            redactedEvent.setType("m.room.redaction")
        }
    }

    // Sends any event type with raw content. It skips sendMessage, so neither the preprocessing
    // hook nor the consult-order dispatch runs for it.
    fun sendCustomEvent(type: String, content: JsonObject, apiCallback: ApiCallback<Void>? = null) {
        sendRow(buildRowFromContent(type, content), apiCallback)
    }

    // Builds a text message. Any "@" signal turns msgtype into "m.alert" and fills idlist from the
    // values of those signals. Flag 1 is added when the keyboard stock feature is on and the body
    // contains a stock; a null body is checked as "".
    fun sendText(body: String?, formatted_body: String? = null, format: String? = null, signals: List<Signal>? = null, extra: Map<String, String>? = null) {
        val msg = Message()
        msg.msgtype =
            if (signals?.any { it.type == "@" } == true) {
                "m.alert"
            } else {
                Message.MSGTYPE_TEXT
            }
        msg.body = body
        if (signals?.isNotEmpty() == true) {
            msg.signals = signals
            // For signals of one "@" entry and one entry of another type, atList has one element,
            // so idlist has one id and all signals are kept.
            val atList = signals.filter { it.type == "@" }.map { JsonUtils2.getStringOrNull(it.`val`) }
            if (atList.isNotEmpty()) {
                msg.idlist = ArrayList(atList)
            }
        }
        val license = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        val feature = license.getFeature()
        if (feature.isKeyboardStockPlugin && StockManager.hasStock(body ?: "")) {
            MessageFlagsKt.addFlag(msg, 1)
        }
        msg.format = format
        msg.formatted_body = formatted_body
        extra?.let {
            @Suppress("UNCHECKED_CAST")
            msg.extra = it as MutableMap<String, Any>
        }
        sendMessage(msg)
    }

    // Location message with a fixed bracketed placeholder body; the name, address and coordinates
    // are carried in LocationInfo.
    fun sendLocation(name: String, address: String, lat: Double, lng: Double) {
        val message = LocationMessage()
        message.msgtype = Message.MSGTYPE_LOCATION
        message.body = "[\u4f4d\u7f6e\u4fe1\u606f]"
        val locationInfo = LocationInfo()
        locationInfo.name = name
        locationInfo.address = address
        locationInfo.latitude = lat
        locationInfo.longitude = lng
        message.info = locationInfo
        sendMessage(message)
    }

    fun sendProduct(body: String?, info: ProductInfo) {
        val msg = ProductMessage()
        msg.body = body
        msg.info = info
        sendMessage(msg)
    }

    // Replies to a conversation message by copying its version and msgid. A hidden reply has an
    // empty body; otherwise the title is the body.
    fun sendConvoReply(
        msg: BaseConvoMessage,
        title: String,
        type: String,
        sender: String?,
        content: String?,
        data: JsonElement?,
        hide: Boolean
    ) {
        val reply = BaseConvoMessage()
        reply.msgtype = "fc.convo.reply"
        reply.body = if (hide) "" else title
        reply.hide = hide
        reply.version = msg.version
        reply.msgid = msg.msgid
        reply.reply = ConvoReplyMessage(type, sender, content, data)
        sendMessage(reply)
    }

    // The same reply shape with a message id: sendAsText true shows the body with hide false, and
    // false sends an empty, hidden body.
    fun sendConvoReplyText(msg: BaseConvoMessage, body: String?, sendType: String, messageId: String?, sendAsText: Boolean = true) {
        val reply = BaseConvoMessage()
        reply.msgtype = "fc.convo.reply"
        reply.body = if (sendAsText) body else ""
        reply.hide = !sendAsText
        reply.version = msg.version
        reply.msgid = msg.msgid
        reply.reply = ConvoReplyMessage(sendType, messageId)
        sendMessage(reply)
    }

    fun sendInvestment(info: InvestmentCollectionInfo) {
        val message = InvestmentCollectionMessage()
        // The body is a fixed bracketed placeholder; the content is in the
        // InvestmentCollectionInfo.
        message.body = "[\u6295\u8d44\u7ec4\u5408]"
        message.info = info
        sendMessage(message)
    }

    // Entry point for structured messages. A room event handler may replace the message first, and
    // the row is built, shown and stored before sending. For retail accounts a consult order may
    // be dispatched first, and the send happens in its completion callback.
    fun sendMessage(message: Message, apiCallback: ApiCallback<Void>? = null) {
        val chatRoomManager = ServiceLocator.getInstance().chatRoomManager
        val msg = chatRoomManager.roomEventHandler?.preProcessMessage(room, message) ?: message
        val row = buildRowFromMessage(msg)
        val event = row.event
        val options = ServiceLocator.getInstance().options
        // All conditions must hold: a retail app, a sender who is the current user, no dispatch in
        // progress, no isFromDispatch flag, no orderId yet, and a message-type event. The !!
        // throws when there is no current session.
        if (options.appType == AccountType.RETAIL.value &&
            event.userId == ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId &&
            ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent(
                "dispatchState"
            ) != DispatchState.DISPATCHING.name &&
            msg.extra?.get("isFromDispatch") != true &&
            msg.orderId.isNullOrEmpty() &&
            event.type == Event.EVENT_TYPE_MESSAGE
        ) {
            // The fcid becomes a one-element list only for a non-empty String in extra. For
            // example, "" or a number gives null.
            val fcid = msg.extra?.let { extra ->
                extra["fcid"]?.let {
                    (it as? String)?.let {
                        if (it.isNotEmpty()) {
                            listOf(it)
                        } else {
                            null
                        }
                    }
                }
            }
            // When no ConsultService is registered, the method returns here; the row is already
            // added and stored, but no send starts.
            val sender = ARouter.getInstance().navigation(ConsultService::class.java) ?: return
            // The current activity is preferred as context, with the session manager's context as
            // fallback.
            val ctx = ActivityTracker.getCurrentActivity() ?: context
            sender.dispatchConsultOrder(
                ctx,
                ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId,
                if (options.swan.dispatchMode == "A") {
                    null
                } else {
                    RoomTopicPropertyKt.roomTopicProperty(room).custService?.staffId
                },
                roomId,
                ChatHelper.toJson(event.getContent()),
                fcid,
                false,
                false,
                "dispatch-bot",
                ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent(
                    "questionType"
                )
            ) {
                // A non-empty order id is written into the message content and into swan content,
                // where buildRowFromEvent reads it for later rows. The row is sent whether or not
                // an id came back.
                if (!it.isNullOrEmpty()) {
                    msg.orderId = it
                    ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.setSwanContentSilent(
                        "orderId",
                        it
                    )
                    row.event.content = JsonUtils.toJson(msg)
                }
                sendRow(row, apiCallback)
            }
        } else {
            sendRow(row, apiCallback)
        }
    }

    fun sendUrl(
        body: String?,
        title: String?,
        description: String?,
        domain: String?,
        url: String?,
        image: String?,
        source: String?
    ) {
        val m = UrlMessage()
        m.body = body
        m.info = UrlInfo()
        m.info.title = title
        m.info.url = url
        m.info.domain = domain
        m.info.description = description
        m.info.image = image
        m.info.source = source
        sendMessage(m)
    }

    fun sendUrlWithAction(
        body: String?,
        title: String?,
        description: String?,
        domain: String?,
        url: String?,
        image: String?,
        source: String?,
        action: String?
    ) {
        val m = UrlMessage()
        m.body = body
        m.info = UrlInfo()
        m.info.title = title
        m.info.description = description
        m.info.domain = domain
        m.info.url = url
        m.info.image = image
        m.info.source = source
        m.info.action = action
        sendMessage(m)
    }

    // Makes a MINI_KIND thumbnail from a local video path and saves it in the media cache. It
    // returns null on any exception, including a URI without a path.
    fun saveVideoThumbnail(videoUrl: String): String? {
        var thumbUrl: String? = null
        try {
            val videoUri = Uri.parse(videoUrl)
            val bitmap =
                ThumbnailUtils.createVideoThumbnail(videoUri.path!!, MediaStore.Images.Thumbnails.MINI_KIND)
            thumbUrl = mediasCache.saveBitmap(bitmap, null)
        } catch (e: Exception) {
            AppLogger.logger.logVerbose(
                "MessageSendService",
                "getVideoThumbnailUrl failed with " + e.localizedMessage
            )
        }

        return thumbUrl
    }

    // Without a thumbnail the video goes through uploadFileContent as a plain file, and durationMs
    // is not used. With one, the two-step video upload runs with a JPEG thumbnail.
    @Suppress("DEPRECATION")
    fun sendVideo(videoUrl: String, thumbUrl: String?, body: String, videoMimeType: String, durationMs: Long) {

        if (null == thumbUrl) {
            uploadFileContent(videoUrl, videoMimeType, body, false)
        } else {
            uploadVideoContent(null, null, thumbUrl, "image/jpeg", videoUrl, body, videoMimeType, durationMs)
        }
    }

    // Uploads a local file and then sends it. A placeholder message is filled with file info, and
    // the file is read and possibly encrypted. A SENDING row is shown, the stream is uploaded, and
    // on completion the row's content is replaced with the remote location before sendRow.
    @Suppress("DEPRECATION")
    fun uploadFileContent(
        anUrl: String,
        anMimeType: String?,
        filename: String,
        isAudio: Boolean = false
    ) {
        var url = anUrl
        var mimeType = anMimeType

        // create a dummy message
        // it will be updated when the file will be uploaded
        val tmpMessage: FileMessage = if (anMimeType?.startsWith("audio/") == true && isAudio) {
            AudioMessage()
        } else {
            FileMessage()
        }

        tmpMessage.url = anUrl
        tmpMessage.body = filename

        var encryptionResult: MXEncryptedAttachments.EncryptionResult? = null
        var stream: InputStream? = null

        try {
            val uri = Uri.parse(url)

            Room.fillFileInfo(context, tmpMessage, uri, anMimeType)
            if (anMimeType?.startsWith("audio/") == true) {
                tmpMessage.info.duration = DurationUtils.getFileDuration(uri.path)
            }

            stream = FileInputStream(File(uri.path))

            // Encrypt content if the room is encrypted
            if (room.isEncrypted && session.isCryptoEnabled) {
                encryptionResult = MXEncryptedAttachments.encryptAttachment(stream, anMimeType)
                // The plain stream is closed once encrypted; the encrypted stream is uploaded
                // instead, under the generic octet-stream type.
                stream!!.close()
                if (null == encryptionResult) {
                    // Encryption failure stops before any row is built, so nothing is shown or
                    // stored for this file.
                    showEncryptFailureDialog()
                    return
                }
                stream = encryptionResult.mEncryptedStream
                mimeType = "application/octet-stream"
            }

            if (tmpMessage.body == null) {
                tmpMessage.body = uri.lastPathSegment
            }
        } catch (e: Exception) {
            // Failures here are only logged. The row is still built and the upload still starts,
            // with whatever stream and info were set before the exception.
            AppLogger.logger.logVerbose(
                "MessageSendService",
                "uploadFileContent failed with " + e.localizedMessage
            )
        }

        // Build the message row.
        val row = buildRowFromMessage(tmpMessage)
        row.event.mSentState = Event.SentState.SENDING

        val rowB = row
        val fileMessage = tmpMessage
        val finalEncryptionResult = encryptionResult

        session.mediasCache.uploadContent(
            stream,
            tmpMessage.body,
            mimeType,
            anUrl,
            getNetDiskPrefix(),
            tmpMessage.msgtype,
            roomId,
            Gson().toJson(tmpMessage),
            false,
            "",
            HashMap(),
            object : MXMediaUploadListener() {
                override fun onUploadStart(uploadId: String?) {
                    handler.post {
                        callback.onRowChanged(rowB)
                    }
                }

                override fun onUploadComplete(uploadId: String?, contentURI: String?) {
                    handler.post {
                        // The deep copy leaves fileMessage unchanged. The copy gets the remote URI
                        // as its url, or, in an encrypted room, the encrypted file info holding
                        // the URI with url set to null.
                        val msgCopy = fileMessage.deepCopy()
                        // The remote URI is linked in the cache to the local file, so the sender's
                        // copy can be shown from local data.
                        mediasCache.saveFileMediaForUrl(contentURI, anUrl, fileMessage.mimeType)

                        var url: String? = contentURI

                        if (null != finalEncryptionResult) {
                            msgCopy.file = finalEncryptionResult.mEncryptedFileInfo
                            msgCopy.file.url = contentURI
                            url = null
                        }

                        msgCopy.url = url

                        // The stored room events are flushed after the content update, so a resend
                        // from the store sees the uploaded location rather than the local path.
                        rowB.event.updateContent(JsonUtils.toJson(msgCopy))
                        store.flushRoomEvents(roomId)

                        AppLogger.logger.logInfo("MessageSendService", "Uploaded to " + contentURI!!)
                        sendRow(rowB)
                    }
                }

                // Upload errors refresh the row and mark it UNDELIVERABLE; no send is attempted.
                override fun onUploadError(uploadId: String?, serverReponseCode: Int, serverErrorMessage: String?) {
                    handler.post {
                        callback.onRowChanged(rowB)
                        showUploadError(serverReponseCode, serverErrorMessage, rowB)
                    }
                }

                override fun onUploadCancel(uploadId: String?) {
                    handler.post {
                        callback.onRowChanged(rowB)
                    }
                }
            })
    }

    fun notifyTyping(typing: Boolean) {
        if (typing) {
            room.notifyTypingEnter()
        } else {
            room.notifyTypingLeave()
        }
    }

    fun exitRoom() {
        sendRoomAction("m.room._ext.leave")
    }

    fun sendNotice(content: String) {
        val message = Message()
        message.msgtype = Message.MSGTYPE_NOTICE
        message.body = content
        sendMessage(message)
    }

    // Uploads an image and then sends it. The message and row may be passed in; resendEvent passes
    // the message but no row. Image info is filled only when missing, and the upload MIME type
    // comes from that info unless encryption replaces it.
    @Suppress("DEPRECATION")
    fun uploadImageContent(
        anImageMessage: ImageMessage?,
        row: MessageRow?,
        anUrl: String,
        filename: String,
        anMimeType: String?,
        hasOriginalImage: Boolean
    ) {
        var tmpImageMsg = anImageMessage
        var url = anUrl
        // The MIME type stays null if an exception occurs before the image info is read.
        var mimeType: String? = null

        if (null == tmpImageMsg) {
            tmpImageMsg = ImageMessage()
            tmpImageMsg.url = url
            tmpImageMsg.body = filename
            tmpImageMsg.hasOriginalImage = hasOriginalImage
        }

        var e: Exception? = null

        var encryptionResult: MXEncryptedAttachments.EncryptionResult? = null
        var stream: InputStream? = null

        try {
            val uri = Uri.parse(url)

            if (null == tmpImageMsg.info) {
                Room.fillImageInfo(context, tmpImageMsg, uri, anMimeType)
            }

            mimeType = tmpImageMsg.info.mimetype

            // A URI without a path opens File(""), which throws; the exception is caught and the
            // upload goes on with a null stream.
            stream = FileInputStream(File(uri.path ?: ""))

            // Encrypt content if the room is encrypted
            if (room.isEncrypted && session.isCryptoEnabled) {
                val contentStream = stream
                encryptionResult = MXEncryptedAttachments.encryptAttachment(contentStream, mimeType)
                stream!!.close()
                if (null == encryptionResult) {
                    showEncryptFailureDialog()
                    return
                }
                stream = encryptionResult.mEncryptedStream
                mimeType = "application/octet-stream"
            }

            // Unlike uploadFileContent, an empty body is replaced by the file name from the URI,
            // not only a null one.
            if (tmpImageMsg.body == null || tmpImageMsg.body.isEmpty()) {
                tmpImageMsg.body = uri.lastPathSegment
            }
        } catch (coe: Exception) {
            e = coe
        }

        if (null != e) {
            AppLogger.logger.logVerbose(
                "MessageSendService",
                "uploadImageContent failed with " + e.message
            )
        }

        // Last fallback: if the body is still empty, for example after an exception with an empty
        // filename, "Image" is used.
        if (TextUtils.isEmpty(tmpImageMsg.body)) {
            tmpImageMsg.body = "Image"
        }

        // Build the message row.
        val messageRow = row ?: buildRowFromMessage(tmpImageMsg)
        messageRow.event.mSentState = Event.SentState.SENDING

        val rowB: MessageRow = messageRow
        val imageMsg: ImageMessage = tmpImageMsg
        val finalEncryptionResult = encryptionResult

        session.mediasCache.uploadContent(
            stream,
            tmpImageMsg.body,
            mimeType,
            anUrl,
            getNetDiskPrefix(),
            Message.MSGTYPE_IMAGE,
            roomId,
            Gson().toJson(tmpImageMsg),
            false,
            "",
            HashMap(),
            object : MXMediaUploadListener() {
                override fun onUploadStart(uploadId: String?) {
                    handler.post {
                        callback.onRowChanged(rowB)
                    }
                }

                override fun onUploadComplete(uploadId: String?, contentURI: String?) {
                    handler.post {
                        // An image sent with its original is cached under the "origin" compression
                        // type; others use the plain cache entry.
                        if (hasOriginalImage) {
                            mediasCache.saveFileMediaForUrlByCompressionType(
                                contentURI,
                                anUrl,
                                "origin",
                                imageMsg.mimeType,
                                false
                            )
                        } else {
                            mediasCache.saveFileMediaForUrl(contentURI, anUrl, imageMsg.mimeType)
                        }

                        var url: String? = contentURI

                        // Unlike the file path, imageMsg itself is changed here: an encrypted
                        // upload stores file info holding the URI and clears the plain url.
                        if (null != finalEncryptionResult) {
                            imageMsg.file = finalEncryptionResult.mEncryptedFileInfo
                            imageMsg.file.url = contentURI
                            url = null
                        }

                        imageMsg.url = url
                        rowB.event.updateContent(JsonUtils.toJson(imageMsg))
                        store.flushRoomEvents(roomId)

                        AppLogger.logger.logInfo("MessageSendService", "Uploaded to " + contentURI!!)
                        sendRow(rowB)
                    }
                }

                override fun onUploadError(uploadId: String?, serverReponseCode: Int, serverErrorMessage: String?) {
                    handler.post {
                        callback.onRowChanged(rowB)
                        showUploadError(serverReponseCode, serverErrorMessage, rowB)
                    }
                }

                override fun onUploadCancel(uploadId: String?) {
                    handler.post {
                        callback.onRowChanged(rowB)
                    }
                }
            })
    }

    // Sends a prebuilt event through the common row path, which rewrites its content with orderId
    // and extra before storing and sending it.
    fun sendEvent(event: Event, apiCallback: ApiCallback<Void>? = null) {
        sendRow(buildRowFromEvent(event), apiCallback)
    }

    // Sends a video in up to two uploads. While the thumbnail is local, it uploads the thumbnail,
    // writes its remote location into the message and calls itself with the same message and row.
    // That second call sees a remote thumbnail, so it uploads the video and then sends the row.
    @Suppress("DEPRECATION")
    fun uploadVideoContent(
        aVideoMessage: VideoMessage?,
        row: MessageRow?,
        aThumbnailUrl: String?,
        aThumbnailMimeType: String?,
        aVideoUrl: String,
        filename: String,
        aVideoMimeType: String,
        aDurationInMs: Long? = null
    ) {
        var videoUri: Uri? = null
        var thumbUri: Uri? = null

        try {
            videoUri = Uri.parse(aVideoUrl)
            thumbUri = Uri.parse(aThumbnailUrl)
        } catch (e: Exception) {
            //Get Uri from aVideoUrl failed
            AppLogger.logger.logVerbose("MessageSendService", "uploadVideoContent failed with " + e.localizedMessage)
        }

        // create a dummy message
        // it will be updated when the file will be uploaded

        val tmpVideoMessage: VideoMessage = aVideoMessage ?: {
            VideoMessage().apply {
                url = aVideoUrl
                body = filename
                try {
                    Room.fillVideoInfo(context, this, videoUri, aVideoMimeType, thumbUri, aThumbnailMimeType, aDurationInMs ?: -1L)

                    if (body == null) {
                        body = videoUri!!.lastPathSegment
                    }
                } catch (e: Exception) {
                    AppLogger.logger.logVerbose("MessageSendService", "uploadVideoContent : fillVideoInfo failed " + e.localizedMessage)
                }
            }
        }()

        // On the second pass the row from the first pass is reused, so the video appears as a
        // single row.
        val messageRow = row ?: buildRowFromMessage(tmpVideoMessage)

        messageRow.event.mSentState = Event.SentState.SENDING

        val rowB = messageRow

        var imageStream: InputStream? = null

        // The thumbnail upload is sent with an empty content body; the video upload uses the
        // message body.
        var contentBody = ""
        var uploadUrl: String? = ""
        var mimeType: String? = ""

        var encryptionResult: MXEncryptedAttachments.EncryptionResult? = null

        try {
            // A local thumbnail selects the thumbnail step. After the first step the thumbnail is
            // remote, so the next call goes to the video branch.
            if (tmpVideoMessage.isThumbnailLocalContent) {
                uploadUrl = aThumbnailUrl
                imageStream = FileInputStream(File(thumbUri!!.path))
                mimeType = aThumbnailMimeType

                // Encrypt content if the room is encrypted
                if (room.isEncrypted && session.isCryptoEnabled) {
                    val contentStream = imageStream
                    encryptionResult =
                        MXEncryptedAttachments.encryptAttachment(contentStream, aThumbnailMimeType)
                    imageStream!!.close()
                    if (encryptionResult != null) {
                        mimeType = "application/octet-stream"
                        imageStream = encryptionResult.mEncryptedStream
                    } else {
                        showEncryptFailureDialog()
                        return
                    }
                }
            } else {
                uploadUrl = aVideoUrl
                imageStream = FileInputStream(File(videoUri!!.path))
                contentBody = tmpVideoMessage.body
                mimeType = aVideoMimeType

                // Encrypt content if the room is encrypted
                if (room.isEncrypted && session.isCryptoEnabled) {
                    val contentStream = imageStream
                    encryptionResult =
                        MXEncryptedAttachments.encryptAttachment(contentStream, aThumbnailMimeType)
                    imageStream!!.close()
                    if (null == encryptionResult) {
                        showEncryptFailureDialog()
                        return
                    }
                    imageStream = encryptionResult.mEncryptedStream
                    mimeType = "application/octet-stream"
                }

            }
        } catch (e: Exception) {
            AppLogger.logger.logVerbose("MessageSendService", "uploadVideoContent : media parsing failed " + e.localizedMessage)
        }


        // It is true only when the stream opened is the video. If an exception struck before
        // uploadUrl was set, it stays "" and the upload is treated as the thumbnail step.
        val isUploadingVideo = TextUtils.equals(uploadUrl, aVideoUrl)

        val finalEncryptionResult = encryptionResult

        // The ninth argument is true only for the thumbnail upload.
        session.mediasCache.uploadContent(imageStream, contentBody, mimeType, uploadUrl, getNetDiskPrefix(), Message.MSGTYPE_VIDEO, roomId, Gson().toJson(tmpVideoMessage), !isUploadingVideo, "", HashMap(), object : MXMediaUploadListener() {
            override fun onUploadStart(uploadId: String?) {
                handler.post {
                    callback.onRowChanged(rowB)
                }
            }

            override fun onUploadComplete(uploadId: String?, contentURI: String?) {

                handler.post {

                    // this code is called twice because there are 2 files to upload
                    // the thumbnail and the video.
                    // the first success will update the thumbnail.
                    // the second one will send the message.
                    if (isUploadingVideo) {
                        // The video step caches the remote URI against the local video. It then
                        // sets the plain url, or the encrypted file info with url null, stores the
                        // content and sends the row.
                        mediasCache.saveFileMediaForUrl(contentURI, aVideoUrl, aVideoMimeType)
                        if (null == finalEncryptionResult) {
                            tmpVideoMessage.url = contentURI
                        } else {
                            finalEncryptionResult.mEncryptedFileInfo.url = contentURI
                            tmpVideoMessage.file = finalEncryptionResult.mEncryptedFileInfo
                            tmpVideoMessage.url = null
                        }

                        rowB.event.updateContent(JsonUtils.toJson(tmpVideoMessage))
                        store.flushRoomEvents(roomId)

                        AppLogger.logger.logInfo("MessageSendService", "Uploaded to " + contentURI!!)
                        sendRow(rowB)
                    } else {
                        val width: Int
                        val height: Int
                        // An unencrypted thumbnail is cached with the callback's maxWidth and
                        // maxHeight; an encrypted one is cached with -1 for both.
                        if (null == finalEncryptionResult) {
                            tmpVideoMessage.info.thumbnail_url = contentURI
                            width = callback.maxWidth
                            height = callback.maxHeight
                        } else {
                            finalEncryptionResult.mEncryptedFileInfo.url = contentURI

                            tmpVideoMessage.info.thumbnail_file =
                                finalEncryptionResult.mEncryptedFileInfo

                            tmpVideoMessage.info.thumbnail_url = null
                            width = -1
                            height = -1
                        }

                        mediasCache.saveFileMediaForUrl(
                            contentURI,
                            aThumbnailUrl,
                            width,
                            height,
                            aThumbnailMimeType, true
                        )

                        rowB.event.updateContent(JsonUtils.toJson(tmpVideoMessage))
                        store.flushRoomEvents(roomId)
                        // The second pass gets the updated message and the same row. Its duration
                        // is null, but the message already holds the info filled on the first
                        // pass.
                        uploadVideoContent(tmpVideoMessage, rowB, aThumbnailUrl, aThumbnailMimeType, aVideoUrl, tmpVideoMessage.body, aVideoMimeType, null)
                    }
                }
            }

            override fun onUploadError(uploadId: String?, serverReponseCode: Int, serverErrorMessage: String?) {
                handler.post {
                    callback.onRowChanged(rowB)
                    showUploadError(serverReponseCode, serverErrorMessage, rowB)
                }
            }

            override fun onUploadCancel(uploadId: String?) {
                handler.post {
                    callback.onRowChanged(rowB)
                }
            }
        })

    }

    // Resends every undeliverable and unknown-device event of the room, one at a time. The call
    // moves itself to the main thread first, because resendingEvents is also changed there by
    // sendRow's success path.
    fun resendPendingEvents() {
        val mainLooper = Looper.getMainLooper()
        if (mainLooper.thread != Thread.currentThread()) {
            Handler(Looper.getMainLooper()).post {
                resendPendingEvents()
            }
            return
        }

        val unsentEvents = loadUnsentEvents()
        // An empty result leaves the current queue as it is. Otherwise the queue is replaced,
        // every event is marked UNSENT, and only the oldest is resent now; each later one waits
        // for the success before it.
        if (unsentEvents.isNotEmpty()) {
            // let's start resending pending events one by one
            resendingEvents = ArrayList(unsentEvents)
            for (event in resendingEvents) {
                event.mSentState = Event.SentState.UNSENT
            }

            val oldestEvent = resendingEvents[0]
            resendEvent(oldestEvent)
            resendingEvents.removeAt(0)
        }
    }

    // Replaces a failed event with a fresh send. The old event is deleted and reported deleted,
    // and its content is cleared. Media with local content is uploaded again; anything else goes
    // through sendMessage, which builds a new row and event.
    fun resendEvent(event: Event) {
        // An event without an id is only logged; it can't be deleted or matched to a row.
        if (event.eventId == null) {
            AppLogger.logger.logVerbose(
                "MessageSendService",
                "resend : got an event with a null eventId"
            )
            return
        }

        val mainLooper = Looper.getMainLooper()
        if (mainLooper.thread != Thread.currentThread()) {
            Handler(Looper.getMainLooper()).post {
                resendEvent(event)
            }
            return
        }

        event.originServerTs = System.currentTimeMillis()

        session.dataHandler.deleteRoomEvent(event)
        callback.onEventDeleted(event.eventId)
        timers.remove(event.eventId)

        // The message is parsed before the content is cleared, so the parsed copy is what gets
        // resent.
        val message = JsonUtils.toMessage(event.getContent())

        event.content = null

        session.dataHandler.onEventSentStateUpdated(event)

        // Only media that still points at local content is uploaded again. An image or video whose
        // content is already remote falls through to sendMessage with the stored remote location.
        when (message) {
            is ImageMessage -> {
                if (message.isLocalContent || message.isThumbnailLocalContent) {
                    uploadImageContent(message, null, message.url, message.body, message.mimeType, message.hasOriginalImage)
                    return
                }
            }
            is VideoMessage -> {
                if (message.isLocalContent || message.isThumbnailLocalContent) {
                    uploadVideoContent(
                        message,
                        null,
                        message.info?.thumbnail_url,
                        message.info?.thumbnail_info?.mimetype,
                        message.url,
                        message.body,
                        message.info.mimetype
                    )
                    return
                }
            }
            is FileMessage -> {
                if (message.isLocalContent) {
                    // The audio case keeps its type because isAudio is passed as true for an
                    // AudioMessage.
                    uploadFileContent(message.url, message.mimeType, message.body, message is AudioMessage)
                    return
                }
            }
        }

        // The resend goes through the full sendMessage path, including preprocessing and, for
        // retail accounts, a possible consult-order dispatch.
        sendMessage(message)
    }
}
