package com.syvonix.finochatmessage.chat.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.model.forward.ForwardBatch
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochatmessage.chat.action.FavoriteAction
import com.syvonix.finochatmessage.chat.action.ForwardAction
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.util.JsonUtils
import org.jetbrains.anko.alert
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.message.MessageSender
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity
import com.syvonix.finochatmessage.chat.action.InputFieldHolder
import com.syvonix.finochatmessage.chat.attach.AudioRecordController
import com.syvonix.finochatmessage.chat.attach.ChannelHelper
import com.syvonix.finochatmessage.chat.attach.ChatAttachmentPicker
import com.syvonix.finochatmessage.chat.attach.ChatMenuBuilder
import com.syvonix.finochatmessage.chat.attach.RoomCallController
import com.syvonix.finochatmessage.chat.attach.RoomMediasSender
import com.syvonix.finochatmessage.chat.attach.CommandPrompt
import com.syvonix.finochatmessage.chat.attach.DispatchNotifier
import com.syvonix.finochatmessage.chat.attach.KnowledgeHelper
import com.syvonix.finochatmessage.chat.attach.StockSuggestionHelper
import com.syvonix.finochatmessage.chat.attach.UrlPreviewHelper
import com.syvonix.finochatmessage.api.BotApiProvider
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt
import com.syvonix.finochat.util.PermissionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.rest.model.message.BusinessCardInfo
import org.gallarel.androidsdk.rest.model.message.BusinessCardMessage
import com.syvonix.finochatmessage.chat.ui.call.view.CallButtonView
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochat.repository.upload.UploadItem
import com.syvonix.finochat.widget.FuncType
import com.zhihu.matisse.Matisse
import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import com.syvonix.finochatmessage.chat.attach.GlobalCommandHelper
import com.syvonix.finochatmessage.chat.attach.InvitePopup
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finochatmessage.chat.attach.MentionManager
import com.syvonix.finochatmessage.chat.attach.PromptManager
import com.syvonix.finochatmessage.chat.convoui.ConvNotice
import com.syvonix.finochatmessage.chat.convoui.ConvActionHandler
import com.syvonix.finochatmessage.chat.adapter.AssistAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finocustomerserviceapi.DispatchState
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Signal

/**
 * The chat room screen: toolbar, the message list (RoomView) and the composer. Reached through
 * the route "/finoroom/roomActivity" or [Companion.start] / [Companion.createIntent], with the
 * extras roomId, eventId (an event to jump to) and callId.
 */
@Route(path = "/finoroom/roomActivity")
class RoomActivity : BaseActivity(), InputFieldHolder, RoomView.BottomListener, RoomView.ChatPresenterCallback {

    companion object {
        private const val LOG_TAG = "RoomActivity"

        const val EXTRA_ROOM_ID = "roomId"
        const val EXTRA_EVENT_ID = "eventId"
        const val EXTRA_CALL_ID = "callId"
        const val EXTRA_INVITE_USER_ID = "inviteUserId"

        // onActivityResult request codes used by the composer helpers
        const val REQUEST_FILE = 1
        const val REQUEST_CAMERA = 2
        const val REQUEST_ALBUM = 3
        const val REQUEST_LOCATION = 4
        const val REQUEST_CALL_MEMBERS = 8
        const val REQUEST_CONFERENCE_MEMBERS = 9
        const val REQUEST_NEW_CHANNEL = 13
        const val REQUEST_BUSINESS_CARD = 14

        private const val FRAGMENT_TAG = "RoomView"

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, roomId: String, eventId: String? = null, callId: String? = null, newTask: Boolean = false): Intent {
            val intent = Intent(context, RoomActivity::class.java)
            intent.putExtra(EXTRA_ROOM_ID, roomId)
            intent.putExtra(EXTRA_EVENT_ID, eventId)
            intent.putExtra(EXTRA_CALL_ID, callId)
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }

        @JvmStatic
        fun start(context: Context, roomId: String, eventId: String?, newTask: Boolean) {
            context.startActivity(createIntent(context, roomId, eventId, null, newTask))
        }

        @JvmStatic
        fun start2(context: Context, roomId: String, eventId: String?, newTask: Boolean) {
            start(context, roomId, eventId, newTask)
        }
    }

    private lateinit var session: MXSession
    private lateinit var room: Room
    private lateinit var roomView: RoomView
    private lateinit var editText: EditText
    private lateinit var sendButton: TextView
    private lateinit var inputBar: View
    private lateinit var multiSelectBar: View
    private lateinit var convNotice: ConvNotice

    /** Adds @mentions to the composer; built by the composer helpers of the room. */
    lateinit var remindHelper: MentionManager
    private lateinit var promptManager: PromptManager
    private lateinit var channelHelper: ChannelHelper
    private lateinit var globalCommandHelper: GlobalCommandHelper
    /** The link card shown above the composer while a URL is typed; sent in place of the text. */
    private lateinit var urlPreviewHelper: UrlPreviewHelper

    /** The "+" panel, its pickers and the sender of picked, captured and recorded media. */
    private lateinit var functionsView: FrameLayout
    lateinit var attachmentPicker: ChatAttachmentPicker
    private lateinit var mediasSender: RoomMediasSender
    private lateinit var audioRecordController: AudioRecordController
    lateinit var callController: RoomCallController
    private lateinit var callView: CallButtonView
    private lateinit var conferenceView: VectorOngoingConferenceCallView

    /** True while the composer text is being replaced by code, so text watchers skip it. */
    private var ignoreTextUpdate = false

    /** True while the consultation of this room is being dispatched to an advisor. */
    val isDispatching: Boolean
        get() = session.dataHandler.getSwanContent("dispatchState") == DispatchState.DISPATCHING.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mxSession = ServiceLocator.getInstance().sessionManager.currentSession
        val roomId = intent.getStringExtra(EXTRA_ROOM_ID)
        if (mxSession == null || roomId == null) {
            AppLogger.logVerbose(LOG_TAG, "no session or no room id")
            finish()
            return
        }
        session = mxSession
        room = session.dataHandler.getRoom(roomId)
        setContentView(R.layout.fc_activity_room_chat)

        initToolBar(findViewById<Toolbar>(R.id.toolbar), RoomHelper.getRoomDisplayName(this, session, room))
        // The toolbar leads to the room's detail screen.
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener { RoomDetailActivity.start(this, room.roomId) }
        editText = findViewById(R.id.et_input)
        sendButton = findViewById(R.id.btn_send)
        inputBar = findViewById(R.id.ll_bottom)
        multiSelectBar = findViewById<View>(R.id.tv_forward).parent as View
        convNotice = findViewById(R.id.convNotice)

        // The suggestion list above the composer: "@" members and bot options, "#" channels.
        promptManager = PromptManager(findViewById(R.id.candidateContainer))
        remindHelper = MentionManager(this, promptManager, room, session.myUserId, editText, findViewById(R.id.input_hint))
        channelHelper = ChannelHelper(this, promptManager, editText)
        // "/" lists the room's commands; a chosen command is run instead of being sent as text.
        globalCommandHelper = GlobalCommandHelper(this, promptManager, editText, findViewById(R.id.input_hint), roomId, null)
        // A typed link shows its preview card; "$" lists stocks; in consultation rooms the
        // knowledge base suggests questions; the room's bot lists its own "/" commands.
        urlPreviewHelper = UrlPreviewHelper(this, editText)
        StockSuggestionHelper(promptManager, this, editText)
        val topic = RoomTopicPropertyKt.roomTopicProperty(room)
        if (!ServiceLocator.getInstance().options.swan.isCancelAutoKnowledge && topic.custService != null) {
            KnowledgeHelper(this, promptManager, editText)
        }
        topic.navigationMenus?.botId?.let { botId ->
            BotApiProvider.createBotApi().getCommand(botId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe({ CommandPrompt(this, promptManager, editText, findViewById(R.id.btn_command), botId, it.commands ?: emptyList()) }, ErrorLogGetCommand)
        }
        // Entering a consultation room that is being dispatched alerts the advisors.
        DispatchNotifier.INSTANCE.sendSystemNotice(room)
        // A backspace right after a mention removes the whole mention.
        editText.setOnKeyListener { v, keyCode, event ->
            remindHelper.onKey(v, keyCode, event) || channelHelper.onKey(v, keyCode, event)
        }

        sendButton.setOnClickListener {
            val body = editText.text.toString()
            if (globalCommandHelper.dispatchCommand()) {
                return@setOnClickListener
            }
            if (!TextUtils.isEmpty(body.trim())) {
                val signals = remindHelper.extractSignals(body) + channelHelper.extractSignals(body)
                if (urlPreviewHelper.isPopViewShown) {
                    getMessageSender()?.sendUrl(body, urlPreviewHelper.title, urlPreviewHelper.description,
                            urlPreviewHelper.domain, urlPreviewHelper.url, urlPreviewHelper.image, null)
                } else {
                    sendText(body, null, null, if (signals.isEmpty()) null else signals)
                }
                remindHelper.clearMentions()
                ignoreTextUpdate = true
                editText.setText("")
                ignoreTextUpdate = false
            }
        }

        // The bar shown in multi-select mode: forward or favourite the selected messages.
        findViewById<View>(R.id.tv_forward).setOnClickListener { forwardSelected() }
        findViewById<View>(R.id.tv_favorite).setOnClickListener { favoriteSelected() }

        // The "+" panel: album, camera, file, business card, calls...; picked media is uploaded
        // and sent through the message list's sender.
        mediasSender = RoomMediasSender(this) { getMessageSender() }
        attachmentPicker = ChatAttachmentPicker(this)
        functionsView = findViewById(R.id.functions_view)
        functionsView.addView(ChatMenuBuilder.createMenuView(this, room, ArrayList()) { type ->
            onFunctionSelected(type)
            Unit
        })
        findViewById<View>(R.id.btn_more).setOnClickListener {
            functionsView.visibility = if (functionsView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // The voice button swaps the text field for the hold-to-record button.
        val recordButton = findViewById<Button>(R.id.record)
        findViewById<View>(R.id.btn_voice).setOnClickListener {
            val voice = recordButton.visibility != View.VISIBLE
            recordButton.visibility = if (voice) View.VISIBLE else View.GONE
            findViewById<View>(R.id.funcLayout).visibility = if (voice) View.GONE else View.VISIBLE
        }
        audioRecordController = AudioRecordController(this, mediasSender, recordButton)
        audioRecordController.attachListeners()
        callView = findViewById(R.id.pending_call_main_view)
        conferenceView = findViewById(R.id.room_ongoing_conference_call_view)
        callController = RoomCallController(this, callView, conferenceView, session, room, roomId, session.myUserId)
        callController.initialize()
        showPortraits()

        val existing = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? RoomView
        roomView = existing ?: RoomView.newInstance(session.myUserId, roomId, R.layout.fc_fragment_messages_chat,
                intent.getStringExtra(EXTRA_EVENT_ID))
        if (existing == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_container, roomView, FRAGMENT_TAG).commit()
        }
        updateComposer()
    }

    override fun onResume() {
        super.onResume()
        room.sendReadReceipt()
        callView.onAttached()
        conferenceView.attach()
    }

    override fun onPause() {
        super.onPause()
        conferenceView.detach()
    }

    /** An item of the "+" panel. */
    private fun onFunctionSelected(type: FuncType) {
        functionsView.visibility = View.GONE
        when (type) {
            FuncType.ALBUM, FuncType.CAMERA, FuncType.CAMERA_VIDEO, FuncType.FILE, FuncType.BUSINESS_CARD ->
                attachmentPicker.launchFunction(type)
            FuncType.VOICE_CALL -> callController.startCallInRoom(false)
            FuncType.VIDEO_CALL -> callController.startCallInRoom(true)
            // The position is picked on the location screen and comes back as its result.
            FuncType.LOCATION -> PermissionUtils.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                startActivityForResult(Intent(this, LocationActivity::class.java), REQUEST_LOCATION)
            }
            FuncType.INVITE -> InvitePopup(this).show()
            // A file of the net disk is sent from its space; to-dos and tasks open as TodoAction/TaskAction open them.
            FuncType.NET_DISK -> ARouter.getInstance().build("/finonetdisk/space").navigation(this)
            FuncType.APPLET -> ARouter.getInstance().build("/finoapplet/appletActivity").navigation(this)
            FuncType.TODO -> ARouter.getInstance().build("/finowork/todoActivity").withString("roomId", room.roomId)
                    .withString("roomName", RoomHelper.getRoomDisplayName(this, session, room)).navigation(this)
            FuncType.TASK -> ARouter.getInstance().build("/finowork/taskCreateActivity").navigation(this)
            // A "$" in the composer lists the stocks.
            FuncType.STOCK -> editText.text.insert(Math.max(editText.selectionStart, 0), "$")
            // The plugin's own listener has had the tap (ChatMenuBuilder).
            FuncType.PLUGIN -> Unit
            // The customer-service module answers the consultation's evaluation request and transfer.
            FuncType.REQUEST_EVALUATE -> ARouter.getInstance().navigation(ConsultService::class.java)
                    .sendOrderRequest(this, session.myUserId, session.credentials.accessToken, null, room.roomId, null) {
                        AppLogger.logVerbose(LOG_TAG, "evaluation requested: $it")
                    }
            FuncType.TRANS_ORDER -> RoomTopicPropertyKt.roomTopicProperty(room).custService.let { order ->
                ARouter.getInstance().navigation(ConsultService::class.java).dispatchConsultOrder(this, session.myUserId, null,
                        room.roomId, session.credentials.accessToken, listOfNotNull(order?.orderId), false, false, null, order?.retailId) {
                    AppLogger.logVerbose(LOG_TAG, "order transferred: $it")
                }
            }
            else -> AppLogger.logVerbose(LOG_TAG, "function $type is not handled in this room")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_FILE -> mediasSender.sendMedias(UploadItem.fromIntent(data))
            REQUEST_ALBUM -> mediasSender.sendMedias(Matisse.obtainResult(data).map { UploadItem(it) })
            REQUEST_CAMERA -> attachmentPicker.captureUri?.let { mediasSender.sendMedia(UploadItem(it)) }
            REQUEST_CALL_MEMBERS, REQUEST_CONFERENCE_MEMBERS -> callController.createWidgetCall(
                    requestCode == REQUEST_CONFERENCE_MEMBERS, true,
                    data?.getStringArrayListExtra("RESULT_ID_LIST"), null)
            REQUEST_LOCATION -> data?.let {
                getMessageSender()?.sendLocation(it.getStringExtra(LocationActivity.EXTRA_NAME) ?: "",
                        it.getStringExtra(LocationActivity.EXTRA_ADDRESS) ?: "",
                        it.getDoubleExtra(LocationActivity.EXTRA_LATITUDE, 0.0), it.getDoubleExtra(LocationActivity.EXTRA_LONGITUDE, 0.0))
            }
            // The picked contact goes as a business card.
            REQUEST_BUSINESS_CARD -> data?.getStringArrayListExtra("EXTRA_RESULT_LIST")?.firstOrNull()?.let { userId ->
                getMessageSender()?.sendMessage(BusinessCardMessage().apply {
                    info = BusinessCardInfo()
                    info.user_id = userId
                    info.user_name = data.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME")?.firstOrNull()
                })
            }
            // A channel made from the "#" list is put in the composer as if it had been picked there.
            REQUEST_NEW_CHANNEL -> data?.getStringExtra("EXTRA_CREATED_CHANNEL_ID")?.let { session.dataHandler.store.getSummary(it) }
                    ?.let { channelHelper.insertChannelMention(it) }
        }
    }

    private fun updateComposer() {
        val enabled = canSendMessage()
        editText.isEnabled = enabled
        sendButton.isEnabled = enabled
    }

    override fun getEditText2(): EditText = editText

    fun isIgnoreTextUpdate(): Boolean = ignoreTextUpdate

    fun getMessageSender(): MessageSender? =
            if (::roomView.isInitialized && roomView.isAdded) roomView.messageSendService else null

    fun getRoom4(): Room = room

    /** A message may be sent while the room is not archived and the user is a joined member. */
    fun canSendMessage(): Boolean {
        val member = room.getMember(session.myUserId)
        return !room.state.archive && member != null && "join" == member.membership
    }

    @JvmOverloads
    fun sendText(body: String, formatted: String? = null, format: String? = null, signals: List<Signal>? = null) {
        val sender = getMessageSender()
        if (sender == null) {
            AppLogger.logVerbose(LOG_TAG, "sendText: the message list is not ready")
            return
        }
        sender.sendText(body, formatted, format, signals)
    }

    // ------------------------------------------------------------------ RoomView callbacks

    override fun onTimelineReady() {
        updateComposer()
    }

    override fun onEventDisplayed(event: Event) {
        // A new room name shows in the toolbar at once.
        if (Event.EVENT_TYPE_STATE_ROOM_NAME == event.type) {
            refreshTopic()
        }
        // Archiving the channel or a change of my own membership enables or disables the composer at once.
        if ("m.room.archive" == event.type || Event.EVENT_TYPE_STATE_ROOM_MEMBER == event.type && session.myUserId == event.stateKey) {
            updateComposer()
        }
        // Only the live timeline follows new events down; a room opened at an event stays there.
        if (roomView.autoScrollEnabled && roomView.eventTimeLine.isLiveTimeline) {
            roomView.postScrollToPosition()
        }
    }

    override fun onEventUpdated(event: Event) {
        room.sendReadReceipt(event, null)
    }

    override fun setLoadingState(direction: Int, show: Boolean) {
        AppLogger.logInfo(LOG_TAG, "loading direction=$direction show=$show")
    }

    /**
     * In a direct room an advisor (STAFF) sees the customer's portrait cards and a customer the
     * advisor's, in a pager under the toolbar; with no cards nothing is shown.
     */
    private fun showPortraits() {
        val peerId = RoomHelper.getDirectChatPeerId(room.state, session.myUserId) ?: return
        val peerName = RoomHelper.getMemberName(peerId, room.state)
        val api = com.syvonix.finochatmessage.api.CustomerApiProvider.createCustomerApi()
        val portraits: io.reactivex.Maybe<List<com.syvonix.finochatmessage.chat.ui.portraitview.model.Portrait>> =
                if (ServiceLocator.getInstance().options.appType == com.syvonix.finochat.services.AccountType.STAFF.value)
                    api.getCustomerInfo(session.myUserId, peerId).filter(HasCustomersPredicate).map(CustomerToPortraitMapper(peerId, peerName)).map { it }
                else api.getCustomerCrm(peerId, session.myUserId).filter(HasAdvisorsPredicate).map(AdvisorToPortraitMapper(peerId, peerName)).map { it }
        portraits.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ cards ->
                    val root = convNotice.parent as android.view.ViewGroup
                    root.addView(com.syvonix.finochatmessage.chat.ui.portraitview.PortraitView(this, null, 0).setPortraits(ArrayList(cards)),
                            root.indexOfChild(convNotice) + 1)
                }, { AppLogger.logVerbose(LOG_TAG, "no portraits: ${it.message}") })
    }

    /** A bot suggestion ("assist" layout) is shown above the composer instead of in the list, with its items. */
    fun showAssistMessage(message: ConvoMessage) {
        convNotice.show(message.body ?: "", 10, Color.parseColor("#E8F0FE"))
        val items = convNotice.findViewById<RecyclerView>(R.id.room_convo_assist)
        if (items.adapter == null) {
            items.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            items.adapter = AssistAdapter(this).setListener { convo, item ->
                getMessageSender()?.let { ConvActionHandler.handleAssistItem(this, room, convo, item, it) }
            }
        }
        (items.adapter as AssistAdapter).bindMessage(message)
        items.visibility = View.VISIBLE
    }

    /** A simple notice from a bot. */
    fun onConvoMessage(message: ConvoMessage) {
        convNotice.show(message.body ?: "", 5, Color.parseColor("#FFF4E5"))
        convNotice.findViewById<View>(R.id.room_convo_assist).visibility = View.GONE
    }

    /** A "fixed" convo message stays on screen until closed (or, with [autoHide], a while). */
    fun showConvoPanel(message: ConvoMessage, autoHide: Boolean) {
        convNotice.show(message.body ?: "", if (autoHide) 5 else Int.MAX_VALUE / 1000, Color.parseColor("#E8F5E9"))
        convNotice.findViewById<View>(R.id.room_convo_assist).visibility = View.GONE
    }

    // ------------------------------------------------------------------ MessageItemListener callbacks

    fun onMessageRowAdded(row: MessageRow, add: Boolean) {
        // A row appended at the end (add) takes the list down to it while auto scroll is on.
        if (add && roomView.autoScrollEnabled) {
            roomView.scrollToRow(row, false)
        }
    }

    fun setKeyboardVisible(visible: Boolean) {
        inputBar.visibility = if (visible) View.VISIBLE else View.GONE
        multiSelectBar.visibility = if (visible) View.GONE else View.VISIBLE
        if (!visible) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    /** In multi-select mode the toolbar shows the selection state instead of the room name. */
    fun updateToolbar(selectionMode: Boolean, hasSelected: Boolean) {
        supportActionBar?.title = if (selectionMode) {
            getString(if (hasSelected) R.string.fc_room_selected_chat else R.string.fc_room_select_chat)
        } else {
            RoomHelper.getRoomDisplayName(this, session, room)
        }
    }

    fun setEarpieceMode(inEarpiece: Boolean) {
        ShowAudioTip(this, inEarpiece, FadeOutAudioTip(this)).invoke()
    }

    // ------------------------------------------------------------------ multi-select

    private fun selectedRows(): List<MessageRow> = roomView.messageAdapter.getRows().sortedBy { it.event.originServerTs }

    /** Leaves multi-select mode; the adapter clears the selection. */
    private fun endSelection() {
        roomView.messageAdapter.setLoadingMore(false)
    }

    override fun onBackPressed() {
        if (::roomView.isInitialized && roomView.isAdded && roomView.messageAdapter.hasPendingRows()) {
            endSelection()
            return
        }
        super.onBackPressed()
    }

    /** The selected messages go one by one or merged into one chat record, as the user picks. */
    private fun forwardSelected() {
        android.app.AlertDialog.Builder(this).setItems(arrayOf("逐条转发", "合并转发")) { _, which ->
            if (which == 0) forwardOneByOne() else forwardMerged()
        }.show()
    }

    /** One m.combine_forward message holding the selected events; chat records, voice and special messages cannot go. */
    private fun forwardMerged() {
        val rows = selectedRows()
        if (rows.any { val type = JsonUtils.toMessage(it.event.content).msgtype ?: ""
                    type == "m.combine_forward" || !ForwardAction(it.event, JsonUtils.toMessage(it.event.content)).isSupportedType(type) }) {
            alert(MergeForwardUnsupportedDialog).show()
            return
        }
        val combine = org.gallarel.androidsdk.rest.model.message.CombineForwardMessage()
        rows.forEach {
            val event = ChatHelper.getGson().fromJson(ChatHelper.toJson(it.event), Event::class.java)
            event.finSenderName = RoomHelper.getMemberName(event.sender, it.roomState)
            combine.events.add(event)
        }
        combine.descriptions = ArrayList(combine.events.map { "${it.finSenderName}: ${JsonUtils.toMessage(it.content).body}" })
        combine.body = "${RoomHelper.getRoomDisplayName(this, session, room)}的聊天记录"
        ARouter.getInstance().navigation(IForwardManager::class.java)
                .forward(this, com.syvonix.finochat.model.forward.ForwardCombine(ChatHelper.toJson(combine), room.roomId))
        endSelection()
    }

    /** Forwards the selected messages one by one; voice and other special messages cannot go. */
    private fun forwardOneByOne() {
        val rows = selectedRows()
        if (rows.any { !ForwardAction(it.event, JsonUtils.toMessage(it.event.content)).isSupportedType(JsonUtils.toMessage(it.event.content).msgtype ?: "") }) {
            alert(ForwardUnsupportedDialog).show()
            return
        }
        val contents = rows.map { it.event.content.toString() }
        ARouter.getInstance().navigation(IForwardManager::class.java).forward(this, ForwardBatch(contents, room.roomId))
        endSelection()
    }

    /** Saves each selected message to the favourites; chat records and special messages cannot go. */
    private fun favoriteSelected() {
        val rows = selectedRows()
        if (rows.any { !FavoriteAction(it.event, JsonUtils.toMessage(it.event.content)).isSupportedType(JsonUtils.toMessage(it.event.content).msgtype ?: "") }) {
            alert(RoomActivityFavoriteUnsupportedAlert).show()
            return
        }
        rows.forEach {
            val message = JsonUtils.toMessage(it.event.content)
            FavoriteAction.addFavorite(this, message.msgtype, ChatHelper.toJson(message), (message as? MediaMessage)?.url,
                    it.event.sender, room.roomId, true)
        }
        endSelection()
    }

    // ------------------------------------------------------------------ invite popup

    fun refreshTopic() {
        supportActionBar?.title = RoomHelper.getRoomDisplayName(this, session, room)
        updateComposer()
    }

    /** Sends the customer a card that opens the account-opening page (action swan.native.open_account). */
    fun shareAccountInvite() {
        shareInvite(R.string.fc_room_invite_account_chat, "swan.native.open_account")
    }

    /** Sends the customer a card that opens the trade login (action swan.native.login). */
    fun shareLoginInvite() {
        shareInvite(R.string.fc_room_invite_login_chat, "swan.native.login")
    }

    private fun shareInvite(titleRes: Int, action: String) {
        val sender = getMessageSender()
        if (!canSendMessage() || sender == null) {
            Toast.makeText(this, R.string.fc_room_cannot_send_chat, Toast.LENGTH_SHORT).show()
            return
        }
        val title = getString(titleRes)
        sender.sendUrlWithAction(title, title, null, null, null, null, null, action)
    }
}
