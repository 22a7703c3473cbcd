/*
 * Turns taps, long presses and selection changes on a chat room's message list into screens, menus
 * and button states. The list adapter calls these callbacks. Most of them decode the row event's
 * content with JsonUtils.toMessage and branch on msgtype, the app type in ServiceLocator options
 * and license features. Long presses build a popup menu from action objects that each decide
 * whether they are visible; forward, favorite and save also wait on a netdisk security check. The
 * class keeps only the activity, room and room view it was built with, and several methods cast
 * the activity to RoomActivity or InputFieldHolder.
 */
package com.syvonix.finochatmessage.chat.action

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.NetdiskApiFactory
import com.syvonix.finochat.link.DeepLinkRouter
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.common.TextViewerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.modules.custom.BubbleImageView
import com.syvonix.finochat.repository.BroadcastSender
import com.syvonix.finochat.repository.swan.SwanConfig
import com.syvonix.finochat.repository.cache.RemarkManager
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.MatrixMediaKt
import com.syvonix.finochat.repository.matrix.MessageFlagsKt
import com.syvonix.finochat.repository.matrix.isTextMessage
import com.syvonix.finochat.repository.matrix.isWatermarkEnabled
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt
import com.syvonix.finochat.repository.message.RedactHelper
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.AccountType
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.getDrawableBitmap
import com.syvonix.finochat.util.getMenuItems
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finochat.util.toJson
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.BaseMessageAdapter
import com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.ImageMessageViewHolder
import com.syvonix.finochatmessage.chat.convoui.ConvActionHandler
import com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity
import com.syvonix.finochatmessage.chat.ui.LocationActivity
import com.syvonix.finochatmessage.chat.ui.ReadReceiptActivity
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finochatmessage.chat.ui.RoomView
import com.syvonix.finochatmessage.chat.ui.SecurityViewerActivity
import com.syvonix.finochatmessage.mergeforward.CombineForwardActivity
import com.syvonix.finochatmessage.model.convo.models.ConvoLayout
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget
import com.syvonix.finochatmessage.model.convo.widget.ConvButton
import com.syvonix.finochatmessage.model.convo.widget.ConvRadioButton
import com.syvonix.finochatmessage.model.convo.widget.Widget
import com.syvonix.finowalletapi.WalletService
import com.google.gson.GsonBuilder
import io.reactivex.Single
import java.io.File
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.ProxyFor
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo
import org.gallarel.androidsdk.rest.model.message.AppletMessage
import org.gallarel.androidsdk.rest.model.message.BusinessCardMessage
import org.gallarel.androidsdk.rest.model.message.CombineForwardMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.ImageTextMessage
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionMessage
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.rest.model.message.WalletRedPacketMessage
import org.gallarel.androidsdk.rest.model.message.WalletTransferMessage
import org.gallarel.androidsdk.util.EventDisplay
import org.gallarel.androidsdk.util.JsonUtils
import org.gallarel.androidsdk.util.Log
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.syvonix.utility.utils.ClipboardUtils
import retrofit2.HttpException

/**
 * The lint check for ignored Rx results is silenced because the security-wall subscription in
 * onRowTouch drops its Disposable.
 */
@SuppressLint("CheckResult")
class MessageItemListener(mActivity: Activity, mRoom: Room, mMessageListFragment: RoomView) : BaseMessageAdapter.MessageItemListener {

    private val activity = mActivity
    private val room = mRoom
    /**
     * The room view supplies the message send service used by the resend, send, redact and widget
     * actions, and the list view whose view holders onRowTouch looks up.
     */
    private val messageListFragment = mMessageListFragment

    /**
     * Only text messages react to a plain row click. The rendered text comes from EventDisplay
     * with the row's own room state, so names and formatting match the list. The watermark is
     * shown only when both the global option and the room's own flag are on.
     */
    override fun onRowClick(contentView: View, messageRow: MessageRow) {
        val message = JsonUtils.toMessage(messageRow.event.content)
        if (message.isTextMessage()) {
            val eventDisplay = EventDisplay(activity, messageRow.event, messageRow.roomState)
            val textualDisplay = eventDisplay.textualDisplay
            val watermarkEnabled = ServiceLocator.getInstance().options.watermark.isWatermarkEnable
                    && room.isWatermarkEnabled
            TextViewerActivity.start(activity, textualDisplay.toString(), watermarkEnabled,
                    messageRow.event.roomId, message.format)
        }
    }

    /**
     * The early returns run in a fixed order: hidden room detail, then the Swan license, then
     * custom-service rooms, then service-bot rooms. Only a click that passes all of them opens the
     * generic profile.
     */
    override fun onMemberClick(itemView: View, roomMember: RoomMember, pf: ProxyFor?) {

        val rt = RoomTopicPropertyKt.roomTopicProperty(room)
        val customer = rt.custService
        // With room detail hidden, retail users never get a profile, and staff don't get one in
        // rooms whose customer service type is "dispatch".
        if (ServiceLocator.getInstance().options.chat.isHideRoomDetail ) {
            if ( (ServiceLocator.getInstance().options.appType == AccountType.STAFF.value && customer?.type == "dispatch")
                    || (ServiceLocator.getInstance().options.appType == AccountType.RETAIL.value)) {
                return
            }
        }

        // A Swan license in the retail app blocks member profiles entirely, even when the
        // room-detail option is off.
        val tier = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature
        if (tier.isSwan() && ServiceLocator.getInstance().options.appType == AccountType.RETAIL.value) {
            return
        }
        //专属客服跳转
        if (customer != null) {
            // In a room that has a custom-service entry, a click on yourself does nothing. A click
            // on someone else opens the consultant page only in the retail app with consultants
            // enabled. Every case returns here, so the generic profile is never reached.
            if (roomMember.userId != ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId) {
                if (ServiceLocator.getInstance().options.appType == AccountType.RETAIL.value
                        && !ServiceLocator.getInstance().options.swan.isDisableConsultant) {
                    // The ProxyFor user id takes priority over the member's own id when a proxy is
                    // present.
                    ARouter.getInstance().build("/finocustomerservice/consultantDetailActivity")
                            .withString("employeeId", pf?.user_id ?: roomMember.userId)
                            .navigation(activity)
                }
            }
            return
        }

        // Rooms with a Swan bot type skip the profile only when the option to disable service-bot
        // room jumps is set.
        if (rt.hasSwanBotType() && ServiceLocator.getInstance().options.swan.isDisableServiceBotRoomJump) {
            return
        }
        // Name and id both prefer the ProxyFor values. The member name is resolved through the
        // room's data handler.
        ARouter.getInstance().navigation(IFriendInfoManager::class.java)
                .toActivity(activity, pf?.user_id ?: roomMember.userId, pf?.display_name
                        ?: roomMember.getName(room.dataHandler))
    }


    /**
     * The media branch at the end depends on the when statement above it: only file, audio, image
     * and video types fall through to it, and every other branch returns.
     */
    override fun onRowItemEvent(adapter: MessagesListAdapter, viewHolder: RecyclerView.ViewHolder, contentView: View, messageRow: MessageRow, position: Int) {
        val message = JsonUtils.toMessage(messageRow.event.content)

        // A registered room event handler can consume the click first. A null handler or a false
        // result continues with the default routing.
        if (ServiceLocator.getInstance().chatRoomManager.roomEventHandler?.onMessageClick(
                activity, messageRow.event, message) == true) {
            return
        }

        // The watermark is read here from FinoChatClient options, while onRowClick reads it from
        // ServiceLocator options.
        val watermarkEnabled = FinoChatClient.getInstance().options.watermark.isWatermarkEnable && room.isWatermarkEnabled

        if (message.msgtype == null) return
        @Suppress("DEPRECATION")
        when (message.msgtype) {
            "m.image_text" -> {
                DeepLinkRouter.handleUrl(activity, (message as ImageTextMessage).info.url)
                return
            }
            "m.wallet.redpacket" -> {
                ARouter.getInstance().navigation(WalletService::class.java)?.apply {
                    viewRedPacket(activity, room.roomId, messageRow.event.sender, (message as WalletRedPacketMessage).info.id,
                            message.info.amount, message.info.symbol, message.info.description, null)
                }
                return
            }
            "m.combine_forward" -> {
                val ctx = contentView.context
                CombineForwardActivity.start(ctx, message as CombineForwardMessage, room.roomId)
                return
            }
            "m.file", Message.MSGTYPE_AUDIO, Message.MSGTYPE_IMAGE, Message.MSGTYPE_VIDEO -> {
                //continue
            }
            "m.url" -> {
                // A URL message that carries an action is handled only by the action switch below
                // and always returns. An unrecognised action therefore does nothing at all and
                // never falls back to opening the URL.
                if (!(message as UrlMessage).info.action.isNullOrEmpty()) {
                    when (message.info.action) {
                        "swan.native.open_account",
                        "swan.native.sign" -> {
                            // Sign-up and signing pages open only in the retail app. Staff get a
                            // toast, and any other app type is ignored.
                            when (ServiceLocator.getInstance().options.appType) {

                                AccountType.RETAIL.value -> {
                                    WebViewActivity.start(activity, message.info.url, message.info.title)
                                }
                                AccountType.STAFF.value -> {
                                    Toast.makeText(activity, "只有客户能操作", Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                        "swan.native.login" -> {
                            when (ServiceLocator.getInstance().options.appType) {
                                AccountType.RETAIL.value -> {
                                    // When the trade type equals the configured home page, the
                                    // user only gets a toast. Otherwise an implicit intent with
                                    // the trade login action is sent, limited to this app's
                                    // package, and the current room id is passed on as oldRoomId.
                                    if (SwanConfig.getTradeType() == SwanConfig.getHomePage()) {
                                        Toast.makeText(activity, "已登录", Toast.LENGTH_LONG).show()
                                    } else {
                                        val intent = Intent(SwanConfig.getTradeLoginPage())
                                        intent.`package` = activity.packageName
                                        intent.putExtra("oldRoomId", room.roomId)
                                        activity.startActivity(intent)
                                    }
                                }
                                AccountType.STAFF.value -> {
                                    Toast.makeText(activity, "只有客户能操作", Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    }
                    return
                }
                val url = message.info.url
                // App-scheme links go through the deep link router. Any other URL opens in the
                // in-app web view tagged with this room.
                if (DeepLinkRouter.isAppScheme(url)) {
                    DeepLinkRouter.handleUrl(activity, url)
                } else {
                    WebViewActivity.start(activity, url, message.info.title, roomId = room.roomId)
                }
                return
            }
            Message.MSGTYPE_LOCATION -> {
                message as LocationMessage
                // The full message is also passed as JSON next to the separate fields, so the
                // location screen gets the original payload.
                val extras = LocationActivity.buildExtras(message.info.name,
                        message.info.address,
                        message.info.latitude,
                        message.info.longitude,
                        messageRow.event.eventId,
                        room.roomId,
                        message.msgtype,
                        message.toJson()
                )
                activity.startActivity<LocationActivity>(*extras)
                return
            }
            "fc.applet" -> {
                // pageURL may be null when the applet message has no start parameters.
                FinoChatClient.getInstance().appletManager.startApp(
                        activity,
                        (message as AppletMessage).info.appId,
                        message.info.appStartParams?.pageURL)
                return
            }
            "m.wallet.transfer" -> {
                // This builds the transfer detail route from the event's sender, room and server
                // timestamp together with the message's symbol and amount.
                ARouter.getInstance().build("/finowallet/transferDetailActivity")
                        .withString("senderUserId", messageRow.event.sender)
                        .withString("roomId", messageRow.event.roomId)
                        .withString("symbol", (message as WalletTransferMessage).info.symbol)
                        .withString("amount", message.info.amount)
                        .withLong("time", messageRow.event.originServerTs)
                        .withInt("mode", 1)
                        .navigation()
                return
            }
            "m.businesscard" -> {
                ARouter.getInstance().navigation(IFriendInfoManager::class.java)
                        .toActivity(activity, (message as BusinessCardMessage).info.user_id, message.info.user_name)
                return
            }
            "fc.investmentCollection" -> {
                val msg = message as InvestmentCollectionMessage
                // Retail broadcasts the collection info as Gson JSON so that another component can
                // open the portfolio. Staff open staffUrl in a web view, and a null or blank URL
                // stops with a toast first.
                when (ServiceLocator.getInstance().options.appType) {
                    AccountType.RETAIL.value -> {
                        val json = GsonBuilder().create().toJson(msg.info)
                        BroadcastSender.sendBroadcastExtra(
                                activity,
                                "com.syvonix.finochat.event.openportfoliodetail",
                                "openPortfolioDetail",
                                json)
                    }
                    AccountType.STAFF.value -> {
                        val url = msg.info.staffUrl
                        if (url.isNullOrBlank()) {
                            activity.toast("不能浏览空链接")
                            return
                        }
                        WebViewActivity.start(activity, msg.info.staffUrl, "投资组合")
                    }
                }
                return
            }
            else -> return
        }

        // This cast relies on the fall-through types above, file, audio, image and video, all
        // being MediaMessage.
        val mediaMessage = message as MediaMessage
        val file: EncryptedFileInfo?
        val hasOriginalImage: Boolean?
        val size: Long?
        when (message) {
            is ImageMessage -> {
                file = message.file
                hasOriginalImage = message.hasOriginalImage
                size = message.info.size
            }
            is VideoMessage -> {
                file = message.file
                hasOriginalImage = false
                size = message.info.size
            }
            is FileMessage -> {
                file = message.file
                hasOriginalImage = false
                size = message.info.size
            }
            else -> {
                file = null
                hasOriginalImage = false
                size = 0L
            }
        }
        // Image and video messages without flag 2 open the gallery viewer over all the media in
        // the list. Audio without the flag does nothing. Files and any flagged media open
        // SecurityViewerActivity, which receives the flag as isSecurity. For example, a plain
        // m.file goes to the security viewer with isSecurity false.
        if (!MessageFlagsKt.hasFlag(message, 2) && (message.msgtype in arrayOf(
                        Message.MSGTYPE_IMAGE, Message.MSGTYPE_VIDEO, Message.MSGTYPE_AUDIO))) {
            if (message.msgtype == Message.MSGTYPE_IMAGE || message.msgtype == Message.MSGTYPE_VIDEO) {
                // The gallery receives every unflagged image and video in adapter order, and the
                // index points at the tapped one.
                val mediaList = collectMediaViewerData(adapter, viewHolder, position)
                val index = findMediaIndex(mediaList, message)
                ImageVideoViewerActivity.Companion.start(activity, mediaList, index, contentView, room.roomId, watermarkEnabled, false)
            }
        } else {
            val mediaViewerData = MediaViewerData(message.toJson(), mediaMessage.msgtype, mediaMessage.url, mediaMessage.mimeType, file, null, null, null, mediaMessage.body, messageRow.event.eventId, null, hasOriginalImage, size)
            activity.startActivity<SecurityViewerActivity>("extra" to mediaViewerData, "roomId" to room.roomId,
                    "isSecurity" to MessageFlagsKt.hasFlag(message, 2), "isWaterMark" to watermarkEnabled)
        }
    }

    /**
     * The match is made by media URL, so the first row with the same URL wins. The result is -1
     * when the message is not a MediaMessage or no entry carries its URL.
     */
    private fun findMediaIndex(list: List<MediaViewerData>, message: Message): Int {
        for (i in list.indices) {
            if ((message as? MediaMessage)?.url == list[i].url) {
                return i
            }
        }
        return -1
    }

    /**
     * Walks every adapter row in order and builds viewer data for unflagged images and videos
     * only. Audio, files and other types are left out, so list positions don't match adapter
     * positions.
     */
    private fun collectMediaViewerData(adapter: MessagesListAdapter, viewHolder: RecyclerView.ViewHolder, currentIndex: Int): ArrayList<MediaViewerData> {
        val mediaList = ArrayList<MediaViewerData>()
        for (i in 0 until adapter.itemCount) {
            val messageRow = adapter.getRowAt(i)
            val message = JsonUtils.toMessage(messageRow.event.content)
            if (MessageFlagsKt.hasFlag(message, 2)) {
                continue
            }
            when (message.msgtype) {
                Message.MSGTYPE_IMAGE -> {
                    val imageMessage = message as ImageMessage
                    var mediaUrl: String? = null
                    var encryptedFileInfo: EncryptedFileInfo? = null
                    // Only the tapped row has its already loaded media at hand
                    if (i == currentIndex) {
                        // The cast relies on the tapped row being an image row whenever i equals
                        // currentIndex.
                        val holder = (viewHolder as ImageMessageViewHolder)
                        mediaUrl = holder.mediaUrl
                        encryptedFileInfo = holder.encryptedFileInfo
                    }
                    // A missing image URL becomes an empty string so the entry can still be built.
                    // For the tapped image, the holder's loaded media URL and encryption info go
                    // in the slots where videos put their thumbnail data.
                    val imageViewData = MediaViewerData(message.toJson(), message.msgtype, imageMessage.url
                            ?: "", imageMessage.mimeType, imageMessage.file,
                            mediaUrl, null, encryptedFileInfo, message.body, messageRow.event.eventId,
                            null, imageMessage.hasOriginalImage, imageMessage.info.size)
                    mediaList.add(imageViewData)
                }
                Message.MSGTYPE_VIDEO -> {
                    val videoMessage = message as VideoMessage
                    // Videos always use their thumbnail URL, thumbnail mimetype and thumbnail
                    // file, whether or not the row was tapped.
                    mediaList.add(MediaViewerData(message.toJson(), message.msgtype, videoMessage.url,
                            videoMessage.info.mimetype, videoMessage.file, videoMessage.thumbnailUrl, videoMessage.info.thumbnail_info?.mimetype,
                            videoMessage.info.thumbnail_file, message.body, messageRow.event.eventId, null, null, videoMessage.info.size))
                }
            }
        }
        return mediaList
    }

    /**
     * A click on a redacted event offers the redacted text for re-editing. When RedactHelper
     * returns text, it is appended to the input field, the cursor is moved to the end and the
     * keyboard is shown, which needs the activity to be an InputFieldHolder. When it returns null,
     * the re-edit window is treated as expired: a toast is shown and the row is removed from the
     * adapter.
     */
    override fun onEventClick(adapter: MessagesListAdapter, event: Event) {
        val messageEditText = (activity as? InputFieldHolder)?.editText2
        val text = RedactHelper.getRedactedText(event.redacts)
        if (text != null) {
            messageEditText?.append(text)
            messageEditText?.setSelection(messageEditText.text.length)
            ClipboardUtils.showInputBoard(activity, messageEditText!!)
        } else {
            activity.toast(R.string.reedit_overtime_message)
            val row = adapter.findRowById(event.eventId)
            adapter.removeRow(row)
        }
    }

    /**
     * Downloads through the session media cache and emits progress updates until one carries data.
     * The first update of any kind refreshes the row once, so it can show its download state. That
     * file becomes the single result. If the stream ends without data, firstOrError makes the
     * Single fail. position must be non-null whenever adapter is given.
     */
    fun downloadMedia(mediaUrl: String,
                      mimeType: String?,
                      adapter: MessagesListAdapter?,
                      position: Int?,
                      fileMessage: EncryptedFileInfo?): Single<File> {
        // The flag is captured per call, so each download refreshes its row only on its first
        // update.
        var hasReport = false
        val cache = ServiceLocator.getInstance().sessionManager.mediaCache
        return MatrixMediaKt.downloadMediaWithProgress(cache!!, mediaUrl, mimeType, null, fileMessage)
                .doOnNext {
                    if (!hasReport) {
                        adapter?.let { it.notifyItemChanged(position!!) }
                        hasReport = true
                    }
                }
                .filter { it.hasData() }
                .map { it.data!! }
                .firstOrError()
    }

    /**
     * Only resend, cancel upload and cancel download are handled here; other action ids are
     * ignored. The cancel actions need activity, adapter and menu item id set before execute runs.
     */
    override fun onEventAction(adapter: MessagesListAdapter, event: Event, finalTextMsg: String, action: Int, menuItemId: Int) {
        val message = JsonUtils.toMessage(event.content)
        if (action == R.id.resend_message) {
            val resendEventSender = messageListFragment.messageSendService
            ResendAction(event, resendEventSender, message).execute()
        } else if (action == R.id.cancel_upload || action == R.id.cancel_download) {
            val cancelAction = if (action == R.id.cancel_upload)
                CancelUploadAction(event, message)
            else
                CancelDownloadAction(event, message)

            cancelAction.setActivity(activity)
            cancelAction.setAdapter(adapter)
            cancelAction.setSelectedMenuItemId(menuItemId)
            cancelAction.execute()
        }
    }

    /**
     * Plain widgets only send through the message service. Buttons and radio buttons also need the
     * activity, room and input field, so the activity must be an InputFieldHolder. Any other
     * widget type is ignored.
     */
    override fun onWidgetAction(message: ConvoMessage, layout: ConvoLayout, widget: BaseWidget) {
        when (widget) {
            is Widget -> ConvActionHandler.handleWidget(message, widget, messageListFragment.messageSendService)
            is ConvButton -> ConvActionHandler.handleButton(activity, room, message, layout, widget, messageListFragment.messageSendService, activity as InputFieldHolder)
            is ConvRadioButton -> ConvActionHandler.handleRadioButton(activity, room, message, layout, widget, messageListFragment.messageSendService, activity as InputFieldHolder)
        }
    }

    /**
     * Opens the read receipt list for the given event in the given room.
     */
    override fun onUrlAction(mUserId: String, roomId: String, eventId: String) {
        ReadReceiptActivity.start(activity, roomId, eventId)
    }

    /**
     * Forward becomes usable as soon as one row is selected. Favorite also needs the netdisk
     * license feature and favorites not being hidden by options.
     */
    override fun onRowsChanged(rows: List<MessageRow>) {
        (activity.findViewById<TextView>(R.id.tv_forward)).isEnabled = rows.isNotEmpty()
        (activity.findViewById<TextView>(R.id.tv_favorite)).isEnabled = rows.isNotEmpty()
                && FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk()
                && !ServiceLocator.getInstance().options.chat.isHideFavorite
    }

    override fun onRowSelected(row: MessageRow, add: Boolean) {
        (activity as? RoomActivity)?.onMessageRowAdded(row, add)
    }

    /**
     * Replaces the whole input text rather than appending to it. For example, a sender shown as
     * "A" and a body of "hi" give the text 「A:hi」, then a newline, a dashed separator line and
     * another newline. The cursor is placed after it. An unknown sender yields an empty name.
     */
    fun insertQuote(event: Event, message: Message) {
        val editText = (activity as? InputFieldHolder)?.editText2
        val name = ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.getUser(event.sender)?.displayname ?: ""

        editText?.setText("「$name:${message.body}」\n- - - - - - - - - - - - - - -\n")
        editText?.setSelection(editText.text.length)
    }

    /**
     * When isLoading is true, the forward and favorite buttons are shown but disabled until
     * onRowsChanged enables them. The input area is hidden and the soft keyboard is closed.
     * Favorite appears only with the netdisk feature and favorites not hidden. The activity must
     * be a RoomActivity.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
        activity.findViewById<TextView>(R.id.tv_forward).run {
            setVisible(isLoading)
            isEnabled = false
        }
        activity.findViewById<TextView>(R.id.tv_favorite).run {
            setVisible(isLoading && FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk() && !ServiceLocator.getInstance().options.chat.isHideFavorite)
            isEnabled = false
        }
        (activity as RoomActivity).setKeyboardVisible(!isLoading)
        if (isLoading) {
            ActivityLifecycleUtils.hideSoftInput(activity)
        }
    }

    override fun onStateChanged(isDragging: Boolean, loading: Boolean) {
        (activity as? RoomActivity)?.updateToolbar(isDragging, loading)
    }

    /**
     * The long press is reported as consumed on every path. Pressing yourself, or anyone in a
     * direct room, adds nothing. Otherwise the member is mentioned under their remark display
     * name.
     */
    override fun onMemberLongClick(view: View?, roomMember: RoomMember): Boolean {
        if (roomMember.userId == ServiceLocator.getInstance().sessionManager.currentSession?.myUserId) {
            return true
        }
        if (RoomSummaryUtils.isDirectRoomById(ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler, room.roomId)) {
            return true
        }
        val displayName = RemarkManager.instance.getDisplayName(roomMember.userId)
        (activity as RoomActivity).remindHelper.addMention(displayName, roomMember.userId)
        return true
    }

    /**
     * Only message events get a menu. Returning false for other event types leaves the touch
     * unconsumed.
     */
    override fun onRowTouch(adapter: MessagesListAdapter, itemView: View, point: PointF, messageRow: MessageRow, position: Int) : Boolean {
        if (messageRow.event.type != Event.EVENT_TYPE_MESSAGE) {
            return false
        }

        // A zero-size view is placed at the touch point in the content root so the popup opens
        // where the finger is. The dismiss listener removes it again.
        val anchor = View(activity)
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        anchor.layoutParams = ViewGroup.LayoutParams(0, 0)
        root.addView(anchor)
        anchor.x = point.x
        anchor.y = point.y

        val popupMenu = PopupMenu(activity, anchor, Gravity.CENTER)
        popupMenu.setOnDismissListener {
            root.removeView(anchor)
        }

        popupMenu.menuInflater.inflate(R.menu.menu_room_message, popupMenu.menu)
        val menu = popupMenu.menu
        // All items start hidden; each action below shows its own item through showIfNeeded.
        menu.getMenuItems().forEach { it.isVisible = false }

        // A room event handler that returns true takes over the long press, and the default menu
        // is not shown.
        if (ServiceLocator.getInstance().chatRoomManager.roomEventHandler?.onMessageLongClick(activity, menu, room, messageRow.event, messageRow.roomState) == true) {
            return true
        }

        val event = messageRow.event
        val message = JsonUtils.toMessage(event.content)
        // The pressed row's holder must be a CommonInfoViewHolder, because the info, multi-select,
        // copy and reply actions use it.
        val holder = messageListFragment.messageListView.getChildViewHolder(itemView) as CommonInfoViewHolder

        val actionList = listOf(
                InfoAction(event, message, holder),
                CancelDownloadAction(event, message),
                CancelUploadAction(event, message),
                ResendAction(event, messageListFragment.messageSendService, message),
                SendAction(event, messageListFragment.messageSendService, message),
                SaveFileItem(event, this, message),
                QrCodeAction(messageListFragment, event, itemView.findViewById<BubbleImageView>(R.id.msg_image)?.run { getDrawableBitmap() }, message),
                ForwardAction(event, message),
                FavoriteAction(event, message),
                ShareAction(event, message),
                MultiSelectAction(event, message, holder, messageRow),
                QuoteAction(event, message, this),
                RedactOption(event, messageListFragment.messageSendService, message),
                TodoAction(event, message),
                NoticeAction(event, message),
                TaskAction(event, message),
                CopyAction(event, message, holder),
                ReplyAction(event, message, holder))
        // Each action receives the same activity, menu, adapter and room state before it decides
        // its visibility. The row position is passed as the selected menu item id.
        actionList.forEach {
            it.setActivity(activity)
            it.setMenu(menu)
            it.setAdapter(adapter)
            it.setSelectedMenuItemId(position)
            it.setRoomState(messageRow.roomState)
            it.showIfNeeded()
        }
        // Actions are keyed by their menu item id so that a click can find its action. With
        // duplicate ids, toMap keeps the last one.
        val actions = actionList.map { it.menuItemId to it }.toMap()

        // Forward, favorite and save wait for the file's security wall before they are offered
        @Suppress("UNCHECKED_CAST")
        val mandatoryActions = listOf(actions[R.id.forward], actions[R.id.favorite], actions[R.id.save]) as List<ResultAction>
        // If any of the three needs an upload check, the netdisk security wall for the message URL
        // is fetched, which assumes the message is a MediaMessage. Results are pushed in list
        // order: forward, favorite, save. A missing wall counts as allowed.
        if (mandatoryActions.any { it.needsUpload() }) {
            NetdiskApiFactory.getNetdiskApi().getSecurityWall((message as MediaMessage).url).singleIoMain()
                    .subscribe({ result ->
                        result.securityWall?.apply { owner = result.owner }
                        mandatoryActions[0].resultSubject.onNext(result.securityWall?.isForwardable() ?: true)
                        mandatoryActions[1].resultSubject.onNext(result.securityWall?.isFavoriteable() ?: true)
                        mandatoryActions[2].resultSubject.onNext(result.securityWall?.isDownloadable() ?: true)
                    }, { error ->
                        Log.e("MessageItemListener", "onContentLongClick:check security", error)
                        // HTTP 410 gets its own toast and every other error a generic one. In both
                        // cases the three subjects receive no value.
                        activity.toast(if (error is HttpException && error.code() == 410) "文件已删除" else "失败")
                    })
        } else {
            // Without a pending check, all three actions are allowed at once.
            mandatoryActions.forEach { it.resultSubject.onNext(true) }
        }

        // Clicks run the matching action and are always reported as handled, even when no action
        // has that id.
        popupMenu.setOnMenuItemClickListener { item ->
            actions[item.itemId]?.execute()
            true
        }

        popupMenu.show()
        return true
    }

    /**
     * Switches the room's audio output between earpiece and speaker when the activity is a
     * RoomActivity.
     */
    override fun onToggle(inEarpiece: Boolean) {
        (activity as? RoomActivity)?.setEarpieceMode(inEarpiece)
    }

    companion object
}
