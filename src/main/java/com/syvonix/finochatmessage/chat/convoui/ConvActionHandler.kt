/*
 * Routes taps on interactive parts of conversation UI messages to their effects. Buttons, radio
 * buttons and widgets are dispatched on the action string in their params. Each branch does one of
 * several things: sends through the given MessageSender, fills the input field, fires an HTTP
 * call, opens a web page, or hands off to the consult service looked up through ARouter. A button
 * reply first sends a conversation reply and then runs handleAction with the reply's value and
 * JSON payload, so one tap can also open the leave-message screen or start dispatching a
 * customer-service order.
 */
package com.syvonix.finochatmessage.chat.convoui

import android.annotation.SuppressLint
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.matrix.RoomTopic
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt
import com.syvonix.finochat.repository.message.MessageSender
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.action.InputFieldHolder
import com.syvonix.finochatmessage.model.convo.assist.AssistItem
import com.syvonix.finochatmessage.model.convo.models.ConvoLayout
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finochatmessage.model.convo.table.ConvTableLayout
import com.syvonix.finochatmessage.model.convo.widget.CommandParams
import com.syvonix.finochatmessage.model.convo.widget.ConvButton
import com.syvonix.finochatmessage.model.convo.widget.ConvRadioButton
import com.syvonix.finochatmessage.model.convo.widget.RadioButtonReplyParams
import com.syvonix.finochatmessage.model.convo.widget.ReplyParams
import com.syvonix.finochatmessage.model.convo.widget.RequestParams
import com.syvonix.finochatmessage.model.convo.widget.TextParams
import com.syvonix.finochatmessage.model.convo.widget.UrlParams
import com.syvonix.finochatmessage.model.convo.widget.Widget
import com.syvonix.finocustomerserviceapi.ConsultService
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.BaseConvoMessage
import java.io.IOException

/**
 * Holds no fields; every handler reads what it needs from its arguments, or from ServiceLocator
 * and ARouter at call time, so the handlers can be called in any order.
 */
object ConvActionHandler {

    @SuppressLint("SetTextI18n")
    fun handleButton(
        context: Context,
        room: Room,
        message: ConvoMessage,
        layout: ConvoLayout,
        button: ConvButton,
        messageSendService: MessageSender,
        roomEditor: InputFieldHolder
    ) {

        // A null params makes the subject null, which matches no branch, so the tap is ignored;
        // action names are compared case-sensitively.
        when (button.params?.action) {

            "sendtext" -> {
                // The safe cast means params of another type fall back to an empty text instead of
                // throwing.
                val params = button.params as? TextParams
                val text = params?.value ?: ""
                messageSendService.sendText(text)
            }
            "reply" -> {

                val params = button.params as? ReplyParams
                // Only table layouts supply a layout id, taken from their params text; every other
                // layout sends null.
                val layoutId = (layout as? ConvTableLayout)?.params?.text

                // The button title is the visible reply text, and the hide flag defaults to true
                // when params or its hide value is null.
                messageSendService.sendConvoReply(
                    message as BaseConvoMessage,
                    button.title ?: "",
                    "ui",
                    layoutId,
                    params?.value,
                    params?.payload,
                    params?.hide ?: true
                )
                // After the reply is sent, its value doubles as an action name for handleAction.
                // The payload is forwarded only when it is a JSON object, so an array or primitive
                // payload arrives as null.
                handleAction(
                    context,
                    room,
                    params?.value ?: "",
                    params?.payload?.takeIf { it.isJsonObject }?.asJsonObject,
                    messageSendService
                )
            }

            "command" -> {

                val params = button.params as CommandParams
                // Builds a slash command in the input field instead of sending it. For value "pay"
                // and payload ["a","b"], joinToString with separator and prefix " " gives "/pay a
                // b"; with no payload the field holds just "/pay".
                roomEditor.editText2.setText("/${params.value}${params.payload?.joinToString(" ", " ") ?: ""}")
                // Places the cursor at the end so the user can keep typing after the inserted
                // command.
                roomEditor.editText2.setSelection(roomEditor.editText2.text.length)
            }

            "request" -> {

                val params = button.params as RequestParams
                val url = params.url
                val data = params.data
                // Data without a method goes as POST; a method that needs a body and has no data
                // sends an empty one.
                val method = params.method ?: if (data != null) "POST" else "GET"

                // Request.Builder.method throws IllegalArgumentException when a method that
                // requires a body gets null. This is why the fallback supplies a zero-length body
                // with no content type. Data, when present, is serialised with toString and sent
                // as application/json.
                Request.Builder()
                    .url(url ?: "")
                    .method(method, data?.let {
                        RequestBody.create(
                            MediaType.parse("application/json"),
                            it.toString()
                        )
                    } ?: if (HttpMethod.requiresRequestBody(method)) RequestBody.create(null, ByteArray(0)) else null)
                    .build().let {
                        // The call runs asynchronously on OkHttp's dispatcher threads, and both
                        // outcomes only reach the log; nothing in the conversation or UI reacts to
                        // the result.
                        ApiClient.getHttpClient().newCall(it).enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                AppLogger.logger.logErrorWithThrowable(
                                    "ConvActionHandler",
                                    "handleButtonAction,${call.request().url()}",
                                    e
                                )
                            }

                            // ResponseBody.string() reads the whole body into memory and closes
                            // it.
                            override fun onResponse(call: Call, response: Response) {
                                AppLogger.logger.logInfo(
                                    "ConvActionHandler",
                                    "handleButtonAction,onResponse:${response.body()?.string()}"
                                )
                            }
                        })
                    }
            }

            "openurl" -> {

                val params = button.params as? UrlParams
                // Opens the page in the app's own WebViewActivity rather than an external browser.
                WebViewActivity.launcher.start(context, params?.value ?: "")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun handleRadioButton(
        context: Context,
        room: Room,
        message: ConvoMessage,
        layout: ConvoLayout,
        button: ConvRadioButton,
        messageSendService: MessageSender,
        roomEditor: InputFieldHolder
    ) {

        // Radio buttons handle only the "reply" action; any other action is ignored.
        when (button.params?.action) {
            "reply" -> {

                val params = button.params as? RadioButtonReplyParams
                // Each field below is read only when it is present as a JSON primitive; a missing
                // key or an object or array value leaves it null.
                val payload = params?.payload?.takeIf { it.isJsonObject }?.asJsonObject
                // Gson's asBoolean on a string primitive parses it, so "true" (any case) gives
                // true and any other string gives false.
                val isBot = payload?.get("isBot")?.takeIf { it.isJsonPrimitive }?.asBoolean
                val cuiType = payload?.get("cuiType")?.takeIf { it.isJsonPrimitive }?.asString
                val orderId = payload?.get("orderId")?.takeIf { it.isJsonPrimitive }?.asString
                val permission = payload?.get("permission")?.takeIf { it.isJsonPrimitive }?.asString

                // Only a non-bot evaluate choice does anything, and isBot must be explicitly
                // false, so a missing isBot skips the whole branch.
                if (isBot == false && cuiType == "evaluate") {
                    // Evaluation is allowed when permission is null, when the app type equals it
                    // ignoring case, or when the app type is "all". For example, permission
                    // "staff" passes with app type "STAFF", while app type "customer" only gets
                    // the toast.
                    val customStaffDispatchResult = ServiceLocator.getInstance().options.appType
                    // 当前应用类型无评价权限时仅作提示
                    if (permission != null && !customStaffDispatchResult.equals(
                            permission,
                            true
                        ) && customStaffDispatchResult != "all"
                    ) {
                        context.toast(context.getString(R.string.evaluate_self_hint))
                    } else {
                        // Two calls follow in order: sendOrderRequest with the raw value string,
                        // defaulting to "3", then evaluateOrder with the value parsed to Int,
                        // defaulting to 3; both callbacks only log.
                        val consultService =
                            ARouter.getInstance().navigation(ConsultService::class.java)
                        val roomId = room.roomId
                        // The staff id comes from the customer-service entry in the room topic,
                        // falling back to an empty id when the topic has none.
                        val staff = RoomTopic(room.topic).custService
                        val staffId = staff?.staffId ?: ""
                        consultService.sendOrderRequest(
                            context,
                            orderId,
                            roomId,
                            staffId,
                            params!!.value ?: "3",
                            message.msgid
                        ) {
                            AppLogger.logDebug("ConvActionHandler", "发起评价$it")
                        }
                        consultService.evaluateOrder(
                            context,
                            orderId ?: "",
                            ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId,
                            roomId,
                            staffId,
                            params.value?.toInt() ?: 3,
                            ""
                        ) {
                            AppLogger.logDebug("ConvActionHandler", "评价工单$it")
                        }
                    }
                }
            }
        }
    }

    fun handleAssistItem(
        context: Context,
        room: Room,
        message: ConvoMessage,
        item: AssistItem,
        messageSendService: MessageSender
    ) {
    }

    /**
     * Runs the follow-up of a button reply, keyed by the reply value; values other than the two
     * below do nothing.
     */
    private fun handleAction(
        context: Context,
        room: Room,
        action: String,
        payload: JsonObject?,
        messageSendService: MessageSender
    ) {
        when (action) {
            "leaveMsg" -> {
                // Opens the leave-message screen by its route path, passing the room id and the
                // current user's id as string extras.
                ARouter.getInstance()
                    .build("/finocustomerservice/leaveMessageActivity")
                    .withString("roomId", room.roomId)
                    .withString(
                        "customId",
                        ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
                    )
                    .navigation()
            }
            "switchCustomerService" -> {
                //切换客服
                ARouter.getInstance().navigation(ConsultService::class.java).let { service ->
                    service.observeStates {
                        // A new order is dispatched only when the observed state is empty; any
                        // non-empty state shows the waiting-order toast instead.
                        if (it.isEmpty()) {
                            // Builds an m.text message from the payload's question and serialises
                            // it with ChatHelper. The same string is sent with the order and later
                            // passed to checkOrderStatus.
                            val msg = mapOf(
                                "msgtype" to "m.text",
                                "body" to (payload?.get("question")?.takeIf { it.isJsonPrimitive }?.asString
                                    ?: "")
                            ).let { it1 ->
                                ChatHelper.toJson(it1)
                            }

                            val dispatchResult =
                                ServiceLocator.getInstance().sessionManager.currentSession!!
                                    .myUserId
                            // In dispatch mode "A" no staff id is passed; in any other mode, the
                            // staff id of the room's current customer-service entry is passed.
                            val orderType =
                                if (ServiceLocator.getInstance().options.swan.dispatchMode != "A") {
                                    RoomTopicPropertyKt.roomTopicProperty(room).custService
                                } else {
                                    null
                                }
                            val sourceRoomId = room.roomId
                            // The question type is read the same way as the question: only a
                            // primitive value counts, and a missing one is sent as an empty
                            // string.
                            val questionType =
                                payload?.get("questionType")?.takeIf { it.isJsonPrimitive }?.asString
                            service.dispatchConsultOrder(
                                context,
                                dispatchResult,
                                orderType?.staffId,
                                sourceRoomId,
                                msg,
                                null,
                                true,
                                true,
                                "customer-bot",
                                questionType ?: ""
                            ) { orderId ->
                                if (orderId != null) {
                                    // For a non-null order id, the id is first stored silently in
                                    // the session data under "orderId", and only then is the order
                                    // status checked; a null id ends the flow without logging.
                                    ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.setSwanContentSilent(
                                        "orderId",
                                        orderId!!
                                    )
                                    ARouter.getInstance().navigation(ConsultService::class.java)
                                        .checkOrderStatus(orderId, msg) { ok ->
                                            AppLogger.logger.logVerbose(
                                                "RoomActivity",
                                                "add $msg ok"
                                            )
                                        }
                                }
                            }
                        } else {
                            context.toast(context.getString(R.string.waiting_order_hint))
                        }
                    }
                }
            }
        }
    }


    /**
     * "sendMessage" sends the widget title as plain text, and "sendConvReply" sends it as a
     * conversation reply; any other action is ignored.
     */
    fun handleWidget(message: ConvoMessage, widget: Widget, messageSendService: MessageSender) {
        when (widget.params.action) {
            "sendMessage" -> messageSendService.sendText(widget.title)
            "sendConvReply" -> {
                // Header and footer widgets are flagged as non-buttons, and every other widget
                // type counts as a button.
                val isButton = widget.type != "header" && widget.type != "footer"
                messageSendService.sendConvoReplyText(
                    message as BaseConvoMessage,
                    widget.title,
                    widget.type!!,
                    widget.params.action,
                    isButton
                )
            }
        }
    }

}
