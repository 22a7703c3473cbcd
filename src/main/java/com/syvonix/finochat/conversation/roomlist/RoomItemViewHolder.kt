/*
 * Fills one conversation-list row from a SummaryModel and wires its touch handling. bind looks the
 * summary's room up in the session store. If the store has no Room, bindChannel shows a channel
 * row whose click opens the channel introduction. Otherwise bindRoom fills the avatar, name, last
 * message, badges and type marks. Invited rooms get accept and reject buttons that report to a
 * RoomItemCallback. Joined rooms open the room screen on click, sometimes only after a consult
 * dispatch-state check, and report long presses to the callback. Each branch sets visibility and
 * listeners explicitly, because the holder's views keep whatever an earlier bind left on them.
 */
package com.syvonix.finochat.conversation.roomlist

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.conversation.model.ConversationItemModel
import com.syvonix.finochat.conversation.model.SummaryModel
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomChannelType
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt.channelType
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt.roomTopicProperty
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.AccountType
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochat.util.setVisible
import com.syvonix.finocustomerserviceapi.AccountDataState
import com.syvonix.finocustomerserviceapi.CompensateStateReq
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finocustomerserviceapi.DispatchState
import com.syvonix.finocustomerserviceapi.RoomStateFilter
import com.syvonix.utility.views.BadgeView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.data.store.IMXStore

/**
 * The holder's session is used for store lookups and is handed to callbacks. Several steps instead
 * read the session manager's current session with !!, so those steps throw if there is no current
 * session.
 */
class RoomItemViewHolder(itemView: View, private val context: Context, private val session: MXSession) :
    BaseViewHolder(itemView, context, session) {

    companion object

    /**
     * Receives row actions. senderId comes from RoomSummaryUtils.getOtherMemberId at click time
     * and may be null.
     */
    interface RoomItemCallback {

        fun onAccept(session: MXSession, roomId: String?, senderId: String?, isDirect: Boolean?)

        fun onReject(session: MXSession, roomId: String?, senderId: String?, isDirect: Boolean?)

        /**
         * Only joined-room rows call this; invited rows consume the long press without reporting
         * it.
         */
        fun onItemLongClick(room: Room, summary: RoomSummary, itemView: View, isFavourite: Boolean)
    }

    /**
     * Each lookup runs once per holder. Assigning a platform type to a non-null property throws if
     * an id is absent from the item layout.
     */
    private val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    private val coverView: View = itemView.findViewById(R.id.cover)
    private val nameView: TextView = itemView.findViewById(R.id.tv_name)
    private val messageView: TextView = itemView.findViewById(R.id.tv_message)
    private val sendStatusView: ImageView = itemView.findViewById(R.id.iv_send_status)
    private val timeView: TextView = itemView.findViewById(R.id.tv_time)
    private val unreadBadge: BadgeView = itemView.findViewById(R.id.tv_unread_count)
    private val acceptButton: Button = itemView.findViewById(R.id.btn_accept)
    private val rejectButton: Button = itemView.findViewById(R.id.btn_reject)
    private val noDisturbIcon: ImageView = itemView.findViewById(R.id.iv_no_disturb_icon)
    private val noDisturbTip: ImageView = itemView.findViewById(R.id.iv_no_disturbed_tip)
    private val roomTypeText: TextView = itemView.findViewById(R.id.tvRoomType)
    private val inServiceText: TextView = itemView.findViewById(R.id.tvInService)
    private val roomTypeMark: ImageView = itemView.findViewById(R.id.ivRoomTypeMark)
    /**
     * The bot and external flags are recomputed on every room bind; bindChannel leaves them
     * untouched.
     */
    private val botView: View = itemView.findViewById(R.id.contacts_is_bot)
    private val externalView: View = itemView.findViewById(R.id.external)

    /**
     * Stays null until setCallback; every use is a safe call, so accept, reject and long press do
     * nothing without it.
     */
    private var callback: RoomItemCallback? = null

    /**
     * The listeners read this field when they fire, not when they are bound, so the callback may
     * be set before or after bind.
     */
    fun setCallback(callback: RoomItemCallback) {
        this.callback = callback
    }

    private fun dispatchItemLongClick(
        room: Room,
        itemView: View,
        isFavourite: Boolean,
        summary: RoomSummary
    ) {
        callback?.onItemLongClick(room, summary, itemView, isFavourite)
    }

    /**
     * Returns without touching any view when the model is not a SummaryModel, the store is null,
     * or a missing room has no channel state, so the row keeps its previous content.
     */
    override fun bind(model: ConversationItemModel) {
        if (model !is SummaryModel) {
            return
        }
        val dataHandler = session.dataHandler
        val store = dataHandler.store ?: return
        val summary = model.summary
        // A null room means the store holds no Room for this id. The summary's latest state is
        // then shown only if it describes a channel.
        val room = store.getRoom(summary.roomId)
        if (room == null) {
            val latestRoomState = summary.latestRoomState ?: return
            if (!latestRoomState.isChannel) {
                return
            }
            bindChannel(latestRoomState)
        } else {
            bindRoom(store, room, summary, model)
        }
    }

    /**
     * Builds a reduced row for a channel known only by its RoomState: no message, time, badge,
     * buttons or no-disturb marks.
     */
    private fun bindChannel(state: RoomState) {
        itemView.setBackgroundResource(R.drawable.selector_click)
        avatarView.setBackgroundResource(android.R.color.white)
        ImageLoaders.getRoomAvatarLoader().loadUrl(context, state.avatarUrl.orEmpty(), avatarView, false)

        // The name falls back to the first alias, or to "" when there are no aliases. Example:
        // name "  " with aliases ["#a:b"] shows "#a:b".
        val roomName = if (state.name.isNullOrBlank()) state.aliases?.get(0).orEmpty() else state.name
        nameView.text = roomName

        messageView.setVisible(false)
        // INVISIBLE, unlike hiding with GONE, keeps the time column's layout space reserved.
        timeView.visibility = View.INVISIBLE
        unreadBadge.setVisible(false)
        roomTypeText.setVisible(false)
        noDisturbIcon.setVisible(false)
        noDisturbTip.setVisible(false)
        inServiceText.setVisible(false)
        sendStatusView.setVisible(false)
        acceptButton.setVisible(false)
        rejectButton.setVisible(false)
        roomTypeMark.setVisible(true)

        // A public channel shows no label. A non-public channel shows the share label when
        // federated and the private label otherwise.
        val text = if (state.isPublic) {
            roomTypeText.setVisible(false)
            ""
        } else {
            if (state.federate) {
                roomTypeText.setVisible(true)
                context.getString(R.string.fc_room_type_channel_share)
            } else {
                roomTypeText.setVisible(true)
                context.getString(R.string.fc_room_type_channel_private)
            }
        }

        roomTypeText.text = text

        // item点击事件
        itemView.setOnClickListener(ChannelIntroClickListener(state))
        // Clears a long-press handler left from an earlier room bind, so channel rows never reach
        // dispatchItemLongClick.
        itemView.setOnLongClickListener(null)
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a room activity already in the task and closes the activities
     * above it, instead of stacking a new one.
     */
    private fun openRoomActivity(summary: RoomSummary) {
        ARouter.getInstance()
            .build("/finoroom/roomActivity")
            .withString("roomId", summary.roomId)
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation(context)
    }

    /**
     * Rows follow one of two exclusive paths, invited or joined. Each path sets its own buttons,
     * listeners and the message view's START_OF anchor.
     */
    @SuppressLint("CheckResult")
    private fun bindRoom(store: IMXStore, room: Room, summary: RoomSummary, model: SummaryModel) {
        avatarView.setBackgroundResource(android.R.color.white)

        // Hidden by default. It is shown only in the retail Swan setup with dispatch mode "B", and
        // only when the assigned staff reports being offline.
        coverView.setVisible(false)
        // 零售端：客服离线时显示遮罩
        val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature
        if (feature.isSwan && "B" == ServiceLocator.getInstance().options.swan.dispatchMode
            && AccountType.RETAIL.value == ServiceLocator.getInstance().options.appType
        ) {
            val topicProperty = roomTopicProperty(room)
            val staff = topicProperty.custService
            // staffId may be null when the topic carries no customer-service entry; the cover then
            // stays hidden unless a user is found.
            val dispatchesStaff = store.getUser(staff?.staffId)
            if (dispatchesStaff != null && !dispatchesStaff.ext_status_msg.isNullOrEmpty()) {
                // ext_status_msg must be a JSON object; otherwise parsing or the cast throws
                // during bind.
                val jsonObject = JsonParser().parse(dispatchesStaff.ext_status_msg) as JsonObject
                // A non-primitive or missing value is ignored. Example: {"staffOnline":false}
                // shows the cover, while {"staffOnline":true} or {} hides it.
                val staffStateElement = jsonObject.get("staffOnline")?.takeIf { it.isJsonPrimitive }
                coverView.setVisible(
                    staffStateElement != null && !staffStateElement.asBoolean
                )
            }
        }

        // 设置头像
        ImageLoaders.getRoomAvatarLoader().loadRoomWithSummary(
            context,
            session,
            room,
            summary,
            avatarView,
            false
        )

        // This one flag drives both the summary text binding and the choice between the unread
        // badge and the no-disturb marks further down.
        val roomNotificationsDisabled = session.dataHandler.bingRulesManager
            .isRoomNotificationsDisabled(room.roomId)
        nameView.text = model.name

        // 设置最后一条消息，消息状态和时间
        RoomSummaryUtils.bindRoomSummary(
            context,
            session,
            room,
            summary,
            roomNotificationsDisabled,
            messageView,
            timeView,
            sendStatusView
        )
        // Re-shown explicitly because bindChannel hides it on the same holder.
        messageView.setVisible(true)

        // These params are edited in place further down. The START_OF anchor is removed and
        // re-added so the message ends before the reject button (invited) or the no-disturb icon
        // (joined).
        val params = messageView.layoutParams as RelativeLayout.LayoutParams
        val isInvited = room.isInvited
        val isFavourite = model.isFavourite
        // A favourite or invited room uses the favourite selector; only a plain joined room gets
        // the normal one.
        val file = if (!isFavourite && !isInvited) {
            R.drawable.selector_click
        } else {
            R.drawable.favorite_selector_click
        }
        itemView.setBackgroundResource(file)
        // Reset here; only the joined branch can show it again, for direct chats with a bot.
        botView.setVisible(false)
        val isDirect = RoomSummaryUtils.isDirectRoom(room, summary)
        // 单聊对方不在同一域且不是机器人时显示外部标识
        if (isDirect) {
            // Without a peer id the external mark is hidden rather than guessed.
            val directUserId = RoomHelper.getDirectChatPeerId(room.state, session.myUserId)
            if (!directUserId.isNullOrBlank()) {
                val myUserId = ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
                // The comparison uses the current session's user id, not this holder's
                // session.myUserId.
                externalView.setVisible(
                    !ChatHelper.isSameDomain(myUserId, directUserId) && !ChatHelper.isBot(directUserId)
                )
            } else {
                externalView.setVisible(false)
            }
        } else {
            externalView.setVisible(false)
        }
        // item的click/longclick事件切换
        if (isInvited) {
            // Invited rows hide time, badge, type label and mark, and the service tag, so the
            // accept and reject buttons take that space.
            timeView.visibility = View.INVISIBLE
            unreadBadge.setVisible(false)
            roomTypeText.setVisible(false)
            noDisturbIcon.setVisible(false)
            noDisturbTip.setVisible(false)
            inServiceText.setVisible(false)
            roomTypeMark.setVisible(false)

            // hide accept/reject buttons per settings and room type
            val hideInvitedInfo =
                ServiceLocator.getInstance().options.conversation.isHideInvitedInfo
            // Example: an invite to a non-direct dispatch room hides the buttons whatever the
            // setting. A direct invite hides them only when isHideInvitedInfo is on.
            if ((hideInvitedInfo && isDirect) || (room.state.is_dispatch_room && !isDirect)) {
                acceptButton.setVisible(false)
                rejectButton.setVisible(false)
            } else {
                acceptButton.setVisible(true)
                rejectButton.setVisible(true)
            }
            // Listeners are installed even when the buttons are hidden. senderId is resolved at
            // click time from the room's current members.
            acceptButton.setOnClickListener {
                val senderId = RoomSummaryUtils.getOtherMemberId(room, session.myUserId)
                callback?.onAccept(session, summary.roomId, senderId, isDirect)
            }
            rejectButton.setOnClickListener {
                val senderId = RoomSummaryUtils.getOtherMemberId(room, session.myUserId)
                callback?.onReject(session, summary.roomId, senderId, isDirect)
            }
            // The row itself does nothing on click and swallows long presses, replacing any
            // listeners a joined-room bind left on this holder.
            itemView.setOnClickListener(NoOpClickListener)
            itemView.setOnLongClickListener(ConsumeLongClickListener)
            // Anchors the message before the reject button so it does not run under the buttons.
            params.removeRule(RelativeLayout.START_OF)
            params.addRule(RelativeLayout.START_OF, rejectButton.id)

        } else {
            // Joined rows restore the time column that the invited and channel paths hide.
            timeView.visibility = View.VISIBLE

            val isDirect = RoomSummaryUtils.isDirectRoom(room, summary)
            val otherSenderId =
                RoomSummaryUtils.getOtherMemberId(
                    room,
                    ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
                )
            // Shown only for direct rooms whose other member is a bot; otherSenderId is found with
            // the current session's user id.
            botView.setVisible(isDirect && otherSenderId != null && ChatHelper.isBot(otherSenderId))

            // Every channel type shows the channel mark; only share and private add a label.
            // Non-channel rooms show the encryption mark if encrypted and a label if secret.
            val type = channelType(room)
            val roomType = roomTypeText
            when (type) {
                RoomChannelType.SHARE -> {
                    roomTypeMark.setVisible(true)
                    roomTypeMark.setImageResource(R.drawable.fc_ic_channel_mark)
                    roomType.setVisible(true)
                    roomType.text = context.getString(R.string.fc_room_type_channel_share)
                }
                RoomChannelType.PRIVATE -> {
                    roomTypeMark.setVisible(true)
                    roomTypeMark.setImageResource(R.drawable.fc_ic_channel_mark)
                    roomType.setVisible(true)
                    roomType.text = context.getString(R.string.fc_room_type_channel_private)
                }
                RoomChannelType.PUBLIC -> {
                    roomTypeMark.setVisible(true)
                    roomTypeMark.setImageResource(R.drawable.fc_ic_channel_mark)
                    roomType.setVisible(false)
                    roomType.text = ""
                }
                else -> {
                    if (room.isEncrypted) {
                        roomTypeMark.setVisible(true)
                        roomTypeMark.setImageResource(R.drawable.fc_ic_encryption_room_mark)
                    } else {
                        roomTypeMark.setVisible(false)
                    }
                    if (room.state.is_secret) {
                        roomType.setVisible(true)
                        // The fixed label goes through SecurityWallHelper before display, rather
                        // than being shown as written.
                        roomType.text = SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密")
                    } else {
                        roomType.setVisible(false)
                        roomType.text = ""
                    }
                }
            }

            val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature
            if (feature.isSwan && AccountType.STAFF.value == ServiceLocator.getInstance().options.appType) {

                val topicProperty = roomTopicProperty(room)
                val dispatch = topicProperty.custService
                // Open means type "dispatch", a non-empty orderId and isClosed not true, so a null
                // isClosed counts as open. Example: orderId "" gives no tag.
                val inService = dispatch != null && dispatch.type == "dispatch"
                        && !dispatch.orderId.isNullOrEmpty() && dispatch.isClosed != true

                if (inService) {
                    inServiceText.setVisible(true)
                } else {
                    inServiceText.setVisible(false)
                }
            }

            val notificationCount = room.notificationCount

            // Muted rooms never show a count: only the icon, plus the tip when anything is unread.
            // Example: muted with 3 notifications shows icon and tip; unmuted shows a badge of 3.
            if (roomNotificationsDisabled) {
                noDisturbIcon.setVisible(true)
                unreadBadge.setVisible(false)
                noDisturbTip.setVisible(notificationCount > 0)
            } else {
                noDisturbTip.setVisible(false)
                noDisturbIcon.setVisible(false)
                unreadBadge.setVisible(true)
                unreadBadge.setNumber(notificationCount)
            }

            acceptButton.setVisible(false)
            rejectButton.setVisible(false)
            // The session is looked up by the summary's matrixId at click time. A missing session,
            // or a room that is absent or leaving, makes the click do nothing.
            itemView.setOnClickListener {
                val userSession =
                    ServiceLocator.getInstance().sessionManager.getSession(summary.matrixId)
                if (userSession != null && userSession.dataHandler != null) {
                    var roomId: String? = summary.roomId
                    val currentRoom = userSession.dataHandler.getRoom(roomId)
                    if (currentRoom == null || currentRoom.isLeaving) {
                        roomId = null
                    }
                    if (!TextUtils.isEmpty(roomId)) {
                        val feature =
                            FinoChatSDKCoreClient.getInstance().finoLicenseService().feature
                        // Only consult rooms in the retail Swan setup may delay navigation; all
                        // other rooms fall through to openRoomActivity.
                        if (feature.isSwan && AccountType.RETAIL.value == ServiceLocator.getInstance().options.appType) {
                            val topicProperty = roomTopicProperty(currentRoom)
                            if (topicProperty.isConsultRoom()) {
                                val service = ARouter.getInstance().navigation(
                                    ConsultService::class.java
                                )

                                val sessionManager =
                                    ServiceLocator.getInstance().sessionManager
                                val myDataHandler =
                                    sessionManager.currentSession?.dataHandler
                                // These values come from the current session's stored Swan
                                // content, which may differ from the session used to find the
                                // room.
                                val dispatchState =
                                    myDataHandler?.getSwanContent("dispatchState")
                                val orderId =
                                    myDataHandler?.getSwanContent("orderId")
                                val questionType =
                                    myDataHandler?.getSwanContent("questionType")

                                // Only a stored state equal to DISPATCHING triggers the wait; any
                                // other value, including null, opens the room at once.
                                if (dispatchState == DispatchState.DISPATCHING.name) {
                                    service.observeDispatchState(
                                        orderId ?: ""
                                    ) { dispatchStateResult ->
                                        val state = dispatchStateResult?.dispatchState
                                        // If the observed state differs from DISPATCHING, the new
                                        // state is stored and orderId cleared, then a compensate
                                        // request is sent. The room opens only when that request
                                        // reports success. An unchanged state opens it directly.
                                        if (state != dispatchState) {
                                            myDataHandler?.updateSwanContent(
                                                mapOf(
                                                    "dispatchState" to state,
                                                    "orderId" to ""
                                                )
                                            )
                                            // orderId was read before the update above cleared it,
                                            // so the request still carries the old order id.
                                            val accountDataState = AccountDataState(
                                                state,
                                                questionType,
                                                orderId,
                                                dispatchStateResult?.from,
                                                dispatchStateResult?.roomId,
                                                dispatchStateResult?.acceptRoomId,
                                                dispatchStateResult?.staffId
                                            )
                                            val roomState = RoomStateFilter(
                                                "END",
                                                state,
                                                orderId,
                                                dispatchStateResult?.acceptRoomId
                                            )
                                            val req = CompensateStateReq(
                                                accountDataState,
                                                roomState,
                                                dispatchStateResult?.roomId,
                                                ServiceLocator.getInstance().sessionManager.currentSession?.myUserId
                                            )
                                            service.updateCompensateState(orderId ?: "", req) {
                                                // On failure nothing is opened or shown; the user
                                                // must click again.
                                                if (it) {
                                                    AppLogger.logError("compensate", "补偿成功")
                                                    openRoomActivity(summary)
                                                }
                                            }
                                        } else {
                                            openRoomActivity(summary)
                                        }
                                    }
                                    // Without this return the room would open at once as well as
                                    // from the observer result.
                                    return@setOnClickListener
                                }
                            }
                        }
                        // Reached for every valid room outside the consult DISPATCHING case.
                        openRoomActivity(summary)
                    }
                }
            }
            // Returning true consumes the press so it does not also count as a click; the callback
            // gets the favourite flag captured at bind time.
            itemView.setOnLongClickListener {
                dispatchItemLongClick(room, itemView, isFavourite, summary)
                true
            }
            params.removeRule(RelativeLayout.START_OF)
            // Anchors the message before the no-disturb icon, replacing the reject-button anchor
            // an invited bind may have set.
            params.addRule(RelativeLayout.START_OF, noDisturbIcon.id)
        }
    }
}
