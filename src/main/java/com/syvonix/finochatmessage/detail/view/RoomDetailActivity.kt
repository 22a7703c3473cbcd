/*
 * Shows and edits the details of one chat room, whose id arrives as the "EXTRA_ROOM_ID" intent
 * extra. It covers the title, the avatar, the member avatar strip, the favourite and mute
 * switches, the watermark, and the exit, archive or leave action. onCreate first validates the
 * room and registers a room event listener and a notification-rule listener, finishing early if
 * anything is missing. It then runs the setup methods in a fixed order, and direct chats skip most
 * group setup through the isDirect flag that registration sets. Live room events re-run the update
 * methods so visibility and labels follow the room state, and onDestroy removes both listeners.
 */
package com.syvonix.finochatmessage.detail.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.MediaViewerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.modules.room.detail.adapter.RoomMemberAdapter
import com.syvonix.finochat.modules.room.detail.tools.PromptDialogFragment
import com.syvonix.finochat.repository.event.ContactsFlagEvent
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomChannelType
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.matrix.RoomTopic
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt.adminName
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt.channelType
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt.roomTopicProperty
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt.roomType
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.share.api.ShareApi
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochat.util.bindLifecycleSafely
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.widget.SheetCallbacks
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.ChannelApiProvider
import com.syvonix.finochatmessage.search.view.SearchActivity
import com.jakewharton.rxbinding2.view.RxView
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_room_detail.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.util.BingRulesManager

/**
 * CheckResult is suppressed because the subscribe calls below drop their Disposable; many of them
 * are ended through bindToLifecycle, bindUntilEvent or bindLifecycleSafely instead.
 */
@SuppressLint("CheckResult")
class RoomDetailActivity : BaseActivity() {

    companion object {

        /**
         * Result code for RoomAvatarActivity; onActivityResult reloads the avatar when it returns.
         */
        private const val REQUEST_CODE_AVATAR = 1
        /**
         * Result code for the selector started from the add-member button; its result may carry a
         * room id to open next.
         */
        private const val REQUEST_CODE_START_ROOM = 2

        /**
         * Refuses a null, empty or whitespace-only id with a toast instead of launching.
         * registerListeners still checks whatever id the intent actually carries.
         */
        fun start(context: Context, roomId: String?) {
            if (roomId.isNullOrBlank()) {
                context.toast("房间ID不能为空")
                return
            }
            context.startActivity(Intent(context, RoomDetailActivity::class.java)
                    .putExtra("EXTRA_ROOM_ID", roomId))
        }
    }

    /**
     * Resolved on first use, and by then mSession, declared below, is already set because lazy
     * delegates run after construction. It can be null when the data handler has no room for the
     * id, which registerListeners checks before any other code dereferences it.
     */
    private val roomLazy by lazy(LazyThreadSafetyMode.NONE) { mSession.dataHandler.getRoom(getRoomId()) }

    /**
     * The non-null assertion makes construction of the activity throw when no session is current.
     */
    private val mSession = ServiceLocator.getInstance().sessionManager.getCurrentSession()!!
    private val bingRulesManagerLazy by lazy(LazyThreadSafetyMode.NONE) { mSession.dataHandler.bingRulesManager }
    /**
     * Taken from the same current session as mSession and asserted non-null twice, so a missing
     * session or user id fails at construction.
     */
    private val myUserId = ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.myUserId!!

    /**
     * Lazy because an activity's intent is not available while its fields are being initialised;
     * the value may be null if the extra is absent.
     */
    private val roomIdLazy by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra("EXTRA_ROOM_ID") }

    /**
     * One adapter instance is shared by setupAvatars, which attaches it to the list, and
     * loadMembers, which resets and refills it on every reload.
     */
    private val avatarsAdapterLazy by lazy(LazyThreadSafetyMode.NONE) { RoomMemberAdapter(this, 40) }

    /**
     * True while this screen's own notification-state request is in flight. It stops the global
     * rules-update listener from refreshing the switch mid-request, and both update callbacks
     * clear it.
     */
    private var isBingRulesUpdating = false
    /**
     * Set once in registerListeners from the room state. Most setup and update methods return
     * early on it, so it must be set before they run.
     */
    private var isDirect = false

    /**
     * Fires on any rules update; the refresh is posted to the UI thread because it touches a view.
     */
    private val bingRulesUpdateListener = object : BingRulesManager.onBingRulesUpdateListener {
        override fun onBingRulesUpdate() {
            if (!isBingRulesUpdating) {
                runOnUiThread { refreshNotificationSwitch() }
            }
        }
    }

    /**
     * Set by the kick callbacks and read in the member-event handler. Volatile makes a write from
     * whichever thread runs those callbacks visible there.
     */
    @Volatile
    private var isRoomRemoved = false

    /**
     * Registered on the room in registerListeners and removed in onDestroy. Each callback re-runs
     * the update methods that depend on the state that changed.
     */
    private val roomEventListener = object : MXEventListener() {
        override fun onLiveEvent(event: Event, roomState: RoomState) {
            // Ignores events whose state belongs to another room.
            if (roomState.roomId != getRoomId()) {
                return
            }
            // Power levels decide hasAdminPower, so every admin-dependent view is refreshed as
            // well as the member strip.
            when (event.type) {
                "m.room.power_levels" -> {
                    updateMemberButtons()
                    updateRoomInfo()
                    setupAvatarClick()
                    updateChannelButtons()
                    loadMembers(true)
                }
                "m.room.name" -> {
                    updateRoomInfo()
                }
                "m.room.archive" -> {
                    updateRoomInfo()
                    updateChannelButtons()
                }
                "m.room.member" -> {
                    updateMemberButtons()
                    updateRoomInfo()
                    setupAvatarClick()
                    loadMembers(true)
                    // Finishes the kick-everyone exit from handleExitClick. For example, an admin
                    // with two other members confirms, both kicks succeed and set isRoomRemoved,
                    // and the member event that leaves one active member triggers leaveRoom and
                    // closes the screen.
                    val room = getRoom()

                    if (isRoomRemoved && room.activeMembers.size == 1) {
                        leaveRoom()
                        finish()
                    }

                }
            }
        }

        // Join shows the exit button, and kick and leave below hide it; otherwise all three
        // refresh the same views.
        override fun onJoinRoom(s: String?) {
            updateMemberButtons()
            updateRoomInfo()
            setupAvatarClick()
            updateChannelButtons()
            loadMembers(true)
            delete_exit.visibility = View.VISIBLE
        }

        override fun onRoomKick(s: String?) {
            updateMemberButtons()
            updateRoomInfo()
            setupAvatarClick()
            updateChannelButtons()
            loadMembers(true)
            delete_exit.visibility = View.GONE
        }

        override fun onLeaveRoom(s: String?) {
            updateMemberButtons()
            updateRoomInfo()
            setupAvatarClick()
            updateChannelButtons()
            loadMembers(true)
            delete_exit.visibility = View.GONE
        }

        // Tags live in room account data, so the favourite switch is re-read from there.
        override fun onRoomTagEvent(roomId: String) {
            setupFavouriteAndSearch()
        }
    }

    /**
     * Called when the user confirms the transfer prompt in showTransferOwnerDialog.
     */
    private fun openMemberList() {
        RoomMembersActivity.startForRoom(this, getRoomId(), 2)
    }

    /**
     * Direct chats leave these rows as they are. Admins see rename, management and the remove
     * button, and remove also needs more than one active member and a non-public channel type. For
     * example, an admin in a private group of three sees remove, while in a public channel it
     * stays hidden.
     */
    private fun updateMemberButtons() {
        if (isDirect) {
            return
        }
        if (hasAdminPower()) {
            room_detail_member_remove.setVisible(getMemberCount() > 1 && channelType(getRoom()) != RoomChannelType.PUBLIC)
            room_detail_name_container.visibility = View.VISIBLE
            group_management.visibility = View.VISIBLE
        } else {
            room_detail_member_remove.visibility = View.GONE
            room_detail_name_container.visibility = View.GONE
            group_management.visibility = View.GONE
        }
    }

    /**
     * For channels, admins toggle archiving depending on the current state and everyone else
     * leaves. In other rooms, an admin who is the only active member leaves. An admin with others
     * but only one joined member is offered a kick of everyone else, and otherwise must transfer
     * the admin role first. Non-admins always get the plain exit dialog.
     */
    private fun handleExitClick() {
        val room = getRoom()

        if (room.state.isChannel) {
            if (hasAdminPower()) {
                if (isArchived()) {
                    showUnarchiveDialog()
                } else {
                    showArchiveDialog()
                }
                return
            }
        } else {
            if (hasAdminPower()) {
                // Active and joined counts are read separately: one active member means only the
                // admin remains, while one joined member among more active ones leads to the kick
                // prompt.
                if (getRoom().activeMembers.size==1) {
                    showExitDialog()
                } else {
                    if (getRoom().joinedMembers.size == 1) {
                        val dialog = PromptDialogFragment()
                        val args = Bundle()
                        args.putString("ARG_KEY_TITLE", "退出${roomType(getRoom())}")
                        args.putString("ARG_KEY_MESSAGE", getString(R.string.no_messages_will_be_received_after_exiting))

                        dialog.arguments = args
                        dialog.setOnCloseListener(object : PromptDialogFragment.OnCloseListener {
                            override fun onClose(confirmed: Boolean) {
                                if (confirmed) {
                                    // One callback object serves every kick. Each result
                                    // overwrites isRoomRemoved, so the last kick to report decides
                                    // the flag that the member-event handler reads.
                                    val listener = object : ApiCallback<Void?> {
                                        override fun onSuccess(info: Void?) {
                                            isRoomRemoved = true
                                        }

                                        override fun onUnexpectedError(e: Exception?) {
                                            isRoomRemoved = false
                                        }

                                        override fun onNetworkError(e: Exception?) {
                                            isRoomRemoved = false
                                        }

                                        override fun onMatrixError(e: MatrixError?) {
                                            isRoomRemoved = false
                                        }

                                    }
                                    // Kicks every member except the current user. Leaving happens
                                    // later, in the member-event handler, once only one active
                                    // member is left.
                                    getRoom().members.forEach { roomMember ->
                                        if (roomMember.userId != ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.myUserId) {
                                            getRoom().kick(roomMember.userId, listener)
                                        }
                                    }
                                }
                            }
                        })
                        dialog.show(supportFragmentManager, "KickMembersDialogFragment")
                    } else {
                        showTransferOwnerDialog()
                    }
                }
                return
            }
        }

        showExitDialog()
    }

    /**
     * Confirming calls leaveRoom, which finishes the activity only after the server accepts the
     * leave.
     */
    private fun showExitDialog() {
        val dialog = PromptDialogFragment()
        val args = Bundle()
        args.putString("ARG_KEY_TITLE", "退出${roomType(getRoom())}")
        args.putString("ARG_KEY_MESSAGE", getString(R.string.no_messages_will_be_received_after_exiting))

        dialog.arguments = args
        dialog.setOnCloseListener(object : PromptDialogFragment.OnCloseListener {
            override fun onClose(confirmed: Boolean) {
                if (confirmed) {
                    leaveRoom()
                }
            }
        })
        dialog.show(supportFragmentManager, "PromptDialogFragment")
    }

    /**
     * Archiving goes through the channel API rather than the room SDK. The toast only reports the
     * HTTP result; the buttons change when the resulting archive event reaches roomEventListener.
     * The subscription ends on DESTROY, so a late response after the screen closes is dropped.
     */
    private fun showArchiveDialog() {
        val args = Bundle()
        args.putString("ARG_KEY_TITLE", "是否归档该频道")
        args.putString("ARG_KEY_MESSAGE", "你将无法在列表中看到本频道，但可以继续搜索到该频道和会话")
        args.putString("ARG_KEY_CONFIRM", getString(R.string.confirm))

        val dialog = PromptDialogFragment()

        dialog.arguments = args
        dialog.setOnCloseListener(object : PromptDialogFragment.OnCloseListener {
            override fun onClose(confirmed: Boolean) {
                if (!confirmed) {
                    return
                }

                // Integer division by 100 gives the status class. A 204 gives 2 and counts as
                // success, while a 403 gives 4 and shows the code; transport errors go to the
                // error branch and are logged.
                val provider = ChannelApiProvider.createChannelApi()
                provider.archiveRoom(getRoomId()).observableIoMain().bindUntilEvent(this@RoomDetailActivity, ActivityEvent.DESTROY).subscribe({
                    if (it.code() / 100 == 2) { // 2xx
                        toast("归档成功")
                    } else {
                        toast("归档失败：${it.code()}")
                    }
                }, {
                    toast("归档失败")
                    AppLogger.logger.logErrorWithThrowable("RoomDetailActivity", "clickBtnDeleteExit", it)
                })
            }
        })
        dialog.show(supportFragmentManager, "ArchiveChannelDialogFragment")
    }

    /**
     * Mirrors showArchiveDialog with the unarchive endpoint and the same 2xx test; the UI again
     * follows the archive event rather than this response.
     */
    private fun showUnarchiveDialog() {
        val args = Bundle()
        args.putString("ARG_KEY_TITLE", "确认取消归档?")
        args.putString("ARG_KEY_MESSAGE", "频道恢复后，该频道变回普通频道")
        args.putString("ARG_KEY_CONFIRM", "确定")
        args.putString("ARG_KEY_CANCEL", "不了")

        val dialog = PromptDialogFragment()

        dialog.arguments = args
        dialog.setOnCloseListener(object : PromptDialogFragment.OnCloseListener {
            override fun onClose(confirmed: Boolean) {
                if (!confirmed) {
                    return
                }

                val provider = ChannelApiProvider.createChannelApi()
                provider.unarchiveRoom(getRoomId()).observableIoMain().bindUntilEvent(this@RoomDetailActivity, ActivityEvent.DESTROY).subscribe({
                    if (it.code() / 100 == 2) {
                        toast("取消归档成功")
                    } else {
                        toast("取消归档失败：${it.code()}")
                    }
                }, {
                    toast("取消归档失败")
                    AppLogger.logger.logErrorWithThrowable("RoomDetailActivity", "clickBtnDeleteExit", it)
                })
            }
        })
        dialog.show(supportFragmentManager, "UnarchiveChannelDialogFragment")
    }

    /**
     * Shown to an admin who cannot leave yet; the title, message and button label all use
     * adminName of the room.
     */
    private fun showTransferOwnerDialog() {
        val dialog = PromptDialogFragment()
        val args = Bundle()
        args.putString("ARG_KEY_TITLE", "退出${roomType(getRoom())}")
        args.putString("ARG_KEY_MESSAGE", "您目前是${adminName(getRoom())}，退出前请先转让${adminName(getRoom())}身份")
        args.putString("ARG_KEY_CONFIRM", "${adminName(getRoom())}转让")

        dialog.arguments = args
        dialog.setOnCloseListener(object : PromptDialogFragment.OnCloseListener {
            override fun onClose(confirmed: Boolean) {
                if (confirmed) {
                    openMemberList()
                }
            }
        })
        dialog.show(supportFragmentManager, "PromptDialogFragment")
    }

    /**
     * Ongoing calls in the room are cancelled before the leave. The leave request is sent after a
     * 500 ms timer, and the activity finishes only on success, while failures are only logged
     * verbosely. The safe call on getRoom skips the request when the room is null.
     */
    private fun leaveRoom() {
        ServiceLocator.getInstance().callsManager?.cancelCallsInRoom(getRoomId())

        Single.timer(500, TimeUnit.MILLISECONDS).subscribe({
            getRoom()?.leave(object : ApiCallback<Void> {
                private fun logError(message: String) {
                    AppLogger.logger.logVerbose("RoomDetailActivity", message)
                }

                override fun onSuccess(p0: Void?) {
                    finish()
                }

                override fun onNetworkError(p0: Exception) {
                    logError(p0.localizedMessage)
                }

                override fun onUnexpectedError(p0: Exception) {
                    logError(p0.localizedMessage)
                }

                override fun onMatrixError(p0: MatrixError) {
                    logError(p0.localizedMessage)
                }
            })
        }, { it.printStackTrace() })
    }

    /**
     * Returns the lazily looked-up room. Callers dereference it directly because registerListeners
     * has already finished the activity when it is null.
     */
    private fun getRoom() = roomLazy

    /**
     * A null tag removes the favourite tag, and "m.favourite" adds it. Callbacks hop to the main
     * thread and are bound to the lifecycle because they touch the switch.
     */
    private fun setRoomTag(tag: String?) {
        val listener = object : ApiCallback<Void?> {
            private fun logError(message: String) {
                // On failure the switch is set opposite to the requested tag: a failed add
                // unchecks it and a failed removal checks it. An empty error message is filtered
                // out, which skips both the toast and the revert.
                Observable.just(message).compose(bindToLifecycle<String>())
                        .filter { it.isNotEmpty() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { message ->
                            Toast.makeText(this@RoomDetailActivity, message, Toast.LENGTH_LONG).show()
                            room_favourite_button.setCheckedNoEvent(!("m.favourite" == tag))
                        }
            }

            override fun onSuccess(p0: Void?) {
                Observable.just(0).compose(bindToLifecycle<Int>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            room_favourite_button.setCheckedNoEvent("m.favourite" == tag)
                        }
            }

            override fun onNetworkError(p0: Exception) {
                logError(p0.localizedMessage)
            }

            override fun onUnexpectedError(p0: Exception) {
                logError(p0.localizedMessage)
            }

            override fun onMatrixError(p0: MatrixError) {
                logError(p0.localizedMessage)
            }
        }
        RoomHelper.setRoomTag(mSession, getRoom(), tag, listener)
    }

    /**
     * With reload true the adapter is emptied first; onCreate passes false because the adapter
     * starts empty. Direct chats have no member strip, so nothing is loaded.
     */
    private fun loadMembers(reload: Boolean) {
        if (isDirect) {
            return
        }
        if (reload) {
            getAvatarsAdapter().reset()
        }
        val members = getRoom().activeMembers
        Observable.fromIterable(members)
                .compose(bindToLifecycle())
                .take(20)
                .subscribe({
                    getAvatarsAdapter().addItem(it.userId)
                }, { it.printStackTrace() }) {
                    // On completion the adapter is refreshed, and the count text uses the
                    // full member list rather than the 20 shown. With 35 members, 20 avatars
                    // appear and the label shows 35.
                    getAvatarsAdapter().notifyDataSetChanged()
                    val text = "${roomType(getRoom())}成员(${members.size})"
                    room_member_num.text = text
                }
    }

    /**
     * Reads the current session again instead of using mSession; the power check is delegated to
     * RoomHelper for this user and room.
     */
    private fun hasAdminPower(): Boolean {
        val session = ServiceLocator.getInstance().sessionManager.getCurrentSession()!!
        return RoomHelper.isUserPowerAdmin(session.myUserId, getRoom())
    }

    private fun getRoomId() = roomIdLazy

    /**
     * A null room or state counts as not archived.
     */
    private fun isArchived(): Boolean {
        return getRoom()?.state?.archive ?: false
    }

    private fun getBingRulesManager() = bingRulesManagerLazy

    /**
     * Gives 0 when the room is null.
     */
    private fun getMemberCount(): Int {
        return getRoom()?.activeMembers?.size ?: 0
    }

    private fun isGroupChatEnabled(): Boolean {
        return ServiceLocator.getInstance().options.chat.isGroupChatEnable
    }

    /**
     * Validates before registering: a blank id or an unknown room shows a toast and finishes, and
     * onCreate stops when it sees isFinishing. Listeners are added only for a valid room, and that
     * is also when isDirect gets its value.
     */
    private fun registerListeners() {
        if (TextUtils.isEmpty(getRoomId())) {
            AppLogger.logger.logVerbose("RoomDetailActivity", "Null roomId...")
            Toast.makeText(this, "房间ID为空", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        if (getRoom() == null) {
            AppLogger.logger.logVerbose("RoomDetailActivity", "Null room...")
            Toast.makeText(this, "房间为空", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        getRoom().addEventListener(roomEventListener)
        isDirect = getRoom().state.is_direct
        getBingRulesManager().addBingRulesUpdateListener(bingRulesUpdateListener)
    }

    /**
     * The favourite switch and search click are wired before the toolbar title, which is the room
     * type followed by a details suffix.
     */
    private fun setupToolbar() {
        setupFavouriteAndSearch()
        initToolBar(R.id.room_detail_toolbar, "${roomType(getRoom())}详情")
    }

    /**
     * Only setupDirectRoom calls this. When the watermark is enabled globally the row is hidden;
     * when it cannot be changed the switch is forced on and disabled. Otherwise the switch shows
     * the room's own flag, and direct chats or admins can toggle it.
     */
    private fun setupWatermark() {
        val whiteWatermark = findViewById<View>(R.id.room_watermark_container)
        ServiceLocator.getInstance().options.settings

        val isWatermarkOpen: Boolean = ServiceLocator.getInstance().options.watermark.isWatermarkEnable
        if (isWatermarkOpen) {
            whiteWatermark.visibility = View.GONE
            return
        }

        val isWatermarkChangeable: Boolean = ServiceLocator.getInstance().options.watermark.isWatermarkChangeable
        if (!isWatermarkChangeable) {
            room_watermark.setCheckedImmediatelyNoEvent(true)
            room_watermark.setEnabled(false)
            return
        }

        whiteWatermark.setVisibility(View.VISIBLE)

        var roomIsWaterMark = RoomHelper.isWaterMark(getRoom())

        if (roomIsWaterMark) {
            room_watermark.setCheckedImmediatelyNoEvent(true)
        }
        if (isDirect || hasAdminPower()) {
            room_watermark.setOnCheckedChangeListener { buttonView, isChecked ->
                val watermark = RoomHelper.buildWaterMarkJson(getRoom(), isChecked)

                // The watermark flag is stored in the room topic as JSON built by RoomHelper.
                // Success broadcasts ContactsFlagEvent on RxBus, and any failure reverts the
                // switch to its previous value with a toast.
                getRoom().updateTopic(watermark, object : ApiCallback<Void> {
                    override fun onSuccess(aVoid: Void?) {
                        RxBus.instance.post(ContactsFlagEvent(isChecked))
                    }

                    override fun onNetworkError(e: Exception) {
                        revertWatermark()
                    }

                    override fun onMatrixError(matrixError: MatrixError) {
                        revertWatermark()
                    }

                    override fun onUnexpectedError(e: Exception) {
                        revertWatermark()
                    }

                    private fun revertWatermark() {
                        room_watermark.setCheckedImmediatelyNoEvent(!isChecked)
                        toast("水印修改不成功")
                    }
                })
            }
        } else {
            room_watermark.setEnabled(false)
        }
    }


    /**
     * Checked means notifications for this room are disabled.
     */
    private fun refreshNotificationSwitch() {
        room_disturbable.setCheckedImmediatelyNoEvent(getBingRulesManager().isRoomNotificationsDisabled(getRoomId()))
    }

    /**
     * Group rooms return at once; direct chats get the watermark, friend-info and add-member rows.
     */
    private fun setupDirectRoom() {
        if (!isDirect) {
            return
        }

        setupWatermark()
        setupFriendInfo()
        setupAddMembers()
    }

    /**
     * The peer id comes from the direct-chat state. A null or blank peer makes the click do
     * nothing, and otherwise the friend-info service found through ARouter opens the profile.
     */
    private fun setupFriendInfo() {
        friend_info_container.visibility = View.VISIBLE
        friend_info_container.setOnClickListener {
            val userId = RoomHelper.getDirectChatPeerId(getRoom().state, mSession.myUserId)
            if (userId.isNullOrBlank()) {
                return@setOnClickListener
            }
            val roomName = RoomHelper.getRoomDisplayName(this, mSession, getRoom())
            ARouter.getInstance().navigation(IFriendInfoManager::class.java)
                    .toActivity(this, userId, getRoomId())
        }
    }

    /**
     * Hidden entirely when group chat is turned off in the options. Clicks are throttled to one
     * per second, and if the peer is on another domain a toast explains the limit instead of
     * opening the selector.
     */
    private fun setupAddMembers() {
        if (!isGroupChatEnabled()) {
            add_members_container.visibility = View.GONE
            return
        }

        add_members_container.visibility = View.VISIBLE
        RxView.clicks(add_members_container)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    val peerId = RoomHelper.getDirectChatPeerId(getRoom().state, mSession.myUserId)
                    val currentUserId = ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.myUserId
                    // A peer on another server (an external contact) gets a toast that explains,
                    // and the selector is not opened.
                    if (!ChatHelper.isSameDomain(currentUserId, peerId)) {
                        Toast.makeText(this@RoomDetailActivity,
                                "当前只有共享频道支持外部联系人的多人聊天，请先创建共享频道",
                                Toast.LENGTH_LONG).show()
                        return@subscribe
                    }

                    ARouter.getInstance().navigation(SelectorService::class.java)?.let { selectorService ->
                        selectorService.startSelectorWithPrompt(this@RoomDetailActivity, getRoomId(), true, null)
                    }
                }
    }

    /**
     * Only channels get the menu group and the exit button here; group rooms get them from
     * setupViews.
     */
    private fun setupChannelMenu() {
        if (getRoom().state.isChannel) {
            dividerGroupMenuContainer.visibility = View.VISIBLE
            groupMenuContainer.visibility = View.VISIBLE
            delete_exit.visibility = View.VISIBLE

            updateChannelButtons()
        }
    }

    /**
     * Archived channels hide the archived-switch container and both member buttons. The exit
     * button then reads as unarchive for admins and leave for others, with a confirm-style
     * background for admins. In an active channel the remove button also needs admin power, more
     * than one active member and a non-public type.
     */
    private fun updateChannelButtons() {
        if (!getRoom().state.isChannel) {
            return
        }

        if (isArchived()) {
            channelArchivedContainer.setVisible(false)
            room_detail_member_add.setVisible(false)
            room_detail_member_remove.setVisible(false)

            val btnBg = if (hasAdminPower()) R.drawable.selector_button_confirm else R.drawable.select_room_delete_button
            delete_exit.text = if (hasAdminPower()) "取消归档" else "退出频道"
            delete_exit.setBackgroundResource(btnBg)
            return
        }

        channelArchivedContainer.setVisible(true)
        room_detail_member_add.setVisible(true)
        room_detail_member_remove.setVisible(getMemberCount() > 1 && channelType(getRoom()) != RoomChannelType.PUBLIC && hasAdminPower())

        delete_exit.text = if (hasAdminPower()) "归档此频道" else "退出频道"
        delete_exit.setBackgroundResource(R.drawable.select_room_delete_button)
    }

    /**
     * Group rooms only. Labels are prefixed with roomType, and the file and group-operation
     * entries depend on license features. The notification button is throttled to one click per
     * second.
     */
    private fun setupViews() {
        if (isDirect) {
            return
        }

        dividerGroupMenuContainer.visibility = View.VISIBLE
        groupMenuContainer.visibility = View.VISIBLE

        room_detail_name_title.text = "${roomType(getRoom())}名称"
        group_management_title.text = "${roomType(getRoom())}管理"
        group_qrcode_title.text = "${roomType(getRoom())}二维码"
        if (getRoom().state.isChannel) {
            group_qrcode.setVisible(true)
        }
        btn_file.visibility = if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk) View.VISIBLE else View.GONE
        btn_file.setOnClickListener {
            SearchActivity.start(this, getRoomId(), isDirect, "file")
        }

        RxView.clicks(btn_notification).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    openNotice()
                }

        btn_share_to_wechat.setVisible(false)
        btn_share_to_wechat.setOnClickListener {
            ShareApi.ShareApiDefaults.shareRoomToWechat(ARouter.getInstance().navigation(ShareApi::class.java),
                    this, getRoomId(), getRoom().state.name,
                    ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.myUserId,
                    ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.myUser.displayname,
                    ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.credentials.accessToken,
                    ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.credentials.authorization,
                    null, 128, null)
        }

        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isGroupOperation) {
            val groupOperations = findViewById<View>(R.id.groupOperations)
            groupOperations.visibility = View.VISIBLE
            groupOperations.setOnClickListener {
                WebViewActivity.start(this, "https://operations.example/#/${getRoomId()}/overview")
            }
        }

        delete_exit.visibility = View.VISIBLE

        // Rooms whose topic carries custService never show the exit button.
        if (RoomTopic(getRoom().topic).custService != null) {
            delete_exit.visibility = View.GONE
        }


        // Runs after the exit button visibility is set, so updateMemberButtons applies its
        // admin-based choices last.
        updateMemberButtons()
        setupAvatars()
    }

    /**
     * Tapping an avatar or the container opens the full member list in mode 1; the clicked user id
     * and position are not used.
     */
    private fun setupAvatars() {
        room_member_num.visibility = View.VISIBLE
        room_avatars_container.visibility = View.VISIBLE
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        room_detail_avatars_list.layoutManager = mLayoutManager
        getAvatarsAdapter().itemClickListener =
                object : RoomMemberAdapter.OnItemClickListener {
                    override fun onItemClick(userId: String, position: Int) {
                        RoomMembersActivity.startForRoom(this@RoomDetailActivity, getRoomId(), 1)
                    }
                }
        room_detail_avatars_list.adapter = getAvatarsAdapter()
        room_avatars_container.setOnClickListener {
            RoomMembersActivity.startForRoom(this@RoomDetailActivity, getRoomId(), 1)
        }
    }

    /**
     * The type label appears for secret rooms, non-public channels or archived rooms. Its text
     * checks archive first, then secret, then the private and shared channel types, so an archived
     * secret room shows the archive label.
     */
    private fun updateRoomInfo() {
        room_title.text = RoomHelper.getRoomDisplayName(this, mSession, getRoom())

        room_type.setVisible(getRoom().state.is_secret || (getRoom().state.isChannel && channelType(getRoom()) != RoomChannelType.PUBLIC) || getRoom().state.archive)
        if (room_type.visibility == View.VISIBLE)
            room_type.text =
                    if (getRoom().state.archive) "归档"
                    else if (getRoom().state.is_secret) SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密")
            else if (channelType(getRoom()) == RoomChannelType.PRIVATE) "私密"
            else if (channelType(getRoom()) == RoomChannelType.SHARE) "共享"
            else null


        // Group rooms show a name row, while direct chats instead flag a peer on another server.
        if (!isDirect) {
            // The second argument 2 is passed through to RoomHelper unchanged.
            room_detail_name.text = RoomHelper.getRoomDisplayName(this, mSession, getRoom(), 2)
        } else {
            val peerId = RoomHelper.getDirectChatPeerId(getRoom().state, mSession.myUserId)

            // The external marker shows when the peer's domain differs from the current user's.
            external.setVisible(!ChatHelper.isSameDomain(ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.myUserId, peerId))
        }
    }

    /**
     * Direct chats and non-admins only view the avatar. Admins get a sheet with view and change
     * items, and a delete item only when the avatar URL is non-empty. Change opens
     * RoomAvatarActivity for REQUEST_CODE_AVATAR.
     */
    private fun setupAvatarClick() {
        ImageLoaders.getRoomAvatarLoader().loadRoom(this, mSession, getRoom(), room_avatar)
        channel_tag.setVisible(getRoom().state.isChannel)

        RxView.clicks(room_avatar).compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    if (getRoom().state.is_direct || !hasAdminPower()) {
                        showRoomAvatar()
                    } else {
                        BottomSheet.Builder(this)
                                .addMenuItem(BottomSheetMenuItem(this, 0, "查看大图", null))
                                .addMenuItem(BottomSheetMenuItem(this, 1, if (getRoom().state.isChannel) "修改频道头像" else "修改群头像", null))
                                .apply {
                                    if (getRoom().avatarUrl != null && getRoom().avatarUrl.isNotEmpty()) {
                                        addMenuItem(BottomSheetMenuItem(this@RoomDetailActivity, 2, if (getRoom().state.isChannel) "删除频道头像" else "删除群头像", null))
                                    }
                                }
                                .setListener(
                                        object : BottomSheetListener {
                                            override fun onSheetShown(bottomSheet: BottomSheet, `object`: Any?) {
                                                // Empty
                                            }

                                            override fun onSheetItemSelected(bottomSheet: BottomSheet, menuItem: MenuItem?, `object`: Any?) {
                                                when (menuItem?.itemId) {
                                                    0 -> showRoomAvatar()
                                                    1 -> {
                                                        startActivityForResult(Intent(this@RoomDetailActivity, RoomAvatarActivity::class.java).putExtra("EXTRA_ROOM_ID", getRoomId()), REQUEST_CODE_AVATAR)
                                                    }
                                                    2 -> {
                                                        alert(if (getRoom().state.isChannel) "确定删除频道头像" else "确定删除群头像") {
                                                            negativeButton("取消") { }
                                                            positiveButton("确定") {
                                                                // Deleting sends an empty avatar URL; on success the
                                                                // avatar view is reloaded, and each error kind gets
                                                                // its own toast.
                                                                getRoom().updateAvatarUrl("", object : ApiCallback<Void?> {
                                                                    override fun onSuccess(info: Void?) {
                                                                        ImageLoaders.getRoomAvatarLoader().loadRoom(this@RoomDetailActivity, mSession, getRoom(), room_avatar)
                                                                    }

                                                                    override fun onUnexpectedError(e: java.lang.Exception?) {
                                                                        toast("未知异常，删除失败")
                                                                    }

                                                                    override fun onNetworkError(e: java.lang.Exception?) {
                                                                        toast("网络异常，删除失败")
                                                                    }

                                                                    override fun onMatrixError(e: MatrixError?) {
                                                                        toast("服务器异常，删除失败")
                                                                    }
                                                                })
                                                            }
                                                        }.show()
                                                    }
                                                    3 -> {
                                                        bottomSheet.dismiss()
                                                    }
                                                }
                                            }

                                            override fun onSheetDismissed(bottomSheet: BottomSheet, `object`: Any?, dismissEvent: Int) {
                                                // Empty
                                            }
                                        }
                                ).show()
                    }


                }
    }

    /**
     * Direct chats show the peer's user avatar, whose URL is available at once. Group rooms
     * resolve the room avatar URL asynchronously and open the viewer from the subscription, which
     * is tied to the lifecycle.
     */
    private fun showRoomAvatar() {
        if (isDirect) {
            val userId = RoomHelper.getDirectChatPeerId(getRoom().state, mSession.myUserId)
            val avatarUrl = ImageLoaders.userAvatarLoader().avatarUrl(userId)
            val mediaViewerData = MediaViewerData("", "m.image", avatarUrl, "image/webp",
                    null, null, null, null, null, null, userId, null, null)

            MediaViewerActivity.start(this, arrayListOf(mediaViewerData), 0, 1, room_avatar, null)
        } else {
            ImageLoaders.getRoomAvatarLoader().roomAvatarUrl(this, mSession, getRoom())
                    .bindLifecycleSafely(this)
                    .subscribe({
                        val mediaViewerData = MediaViewerData("", "m.image", it, "image/webp",
                                null, null, null, null, null, null, null, null, null)
                        MediaViewerActivity.start(this@RoomDetailActivity, arrayListOf(mediaViewerData), 0, 2, room_avatar, null)
                    }, { it.printStackTrace() })
        }
    }

    /**
     * Scans account-data keys and stops at the first "m.favourite"; when the key is absent the
     * switch is left unchanged. Search clicks are throttled to one per two seconds, and encrypted
     * rooms get a dialog instead of the search screen.
     */
    private fun setupFavouriteAndSearch() {
        Observable.just(getRoom().accountData)
                .map { it.keys }
                .flatMap { Observable.fromIterable(it) }
                .filter { it == "m.favourite" }
                .take(1)
                .subscribe({
                    room_favourite_button.setCheckedImmediatelyNoEvent(true)
                }, { it.printStackTrace() })

        RxView.clicks(searchContainer).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            val isEncrypted = getRoom().isEncrypted
            if (isEncrypted) {
                AlertDialog.Builder(this)
                        .setMessage("端到端加密房间暂不支持聊天内容搜索")
                        .setPositiveButton("确定") { dialog, _ -> dialog.dismiss() }
                        .create()
                        .show()
            } else {
                SearchActivity.start(this, getRoomId(), isDirect)
            }
        }
    }

    private fun setupSwitchListeners() {
        // A request is sent only when the switch disagrees with the stored tag. For example,
        // checking it while "m.favourite" already exists sends nothing, which keeps programmatic
        // updates from causing extra requests.
        room_favourite_button.setOnCheckedChangeListener { buttonView, isChecked ->
            val favouriteTag = getRoom().accountData.keys?.find {
                it == "m.favourite"
            }
            if ("m.favourite" == favouriteTag) {
                if (!isChecked) {
                    setRoomTag(null)
                }
            } else {
                if (isChecked) {
                    setRoomTag("m.favourite")
                }
            }
        }
        // Returns when the switch already matches the stored state, as after
        // refreshNotificationSwitch. Checking it selects mentions-only and unchecking it restores
        // all messages.
        room_disturbable.setOnCheckedChangeListener { buttonView, isChecked ->
            val isNotificationsDisabled = getBingRulesManager().isRoomNotificationsDisabled(getRoomId())
            if (isNotificationsDisabled == isChecked) {
                return@setOnCheckedChangeListener
            }
            val notificationState = if (isChecked) BingRulesManager.RoomNotificationState.MENTIONS_ONLY else BingRulesManager.RoomNotificationState.ALL_MESSAGES
            // Raised before the request so bingRulesUpdateListener skips its refresh; both result
            // callbacks refresh the switch and then clear it.
            isBingRulesUpdating = true
            getBingRulesManager().updateRoomNotificationState(getRoomId(), notificationState,
                    object : BingRulesManager.onBingRuleUpdateListener {
                        override fun onBingRuleUpdateSuccess() {
                            refreshNotificationSwitch()
                            isBingRulesUpdating = false
                        }

                        override fun onBingRuleUpdateFailure(s: String) {
                            Toast.makeText(this@RoomDetailActivity, getString(R.string.set_mute_failed), Toast.LENGTH_LONG).show()
                            refreshNotificationSwitch()
                            isBingRulesUpdating = false
                        }
                    })
        }
    }

    /**
     * Group rooms only. The add button shows when the invite level is below 100 or the user is at
     * 100, or when the topic has custService, and it is always hidden for archived rooms. For
     * example, invite 50 and user 0 shows it, while invite 100, user 50 and no custService hides
     * it.
     */
    private fun setupMemberActions() {
        if (isDirect) {
            return
        }


        val room = getRoom()
        var invitePermission = room.state.powerLevels.invite

        val userPowerLevel = room.state.powerLevels.getUserPowerLevel(myUserId)
        var noInitPermission = (invitePermission < 100 || userPowerLevel == 100)

        var isShareChannel: Boolean = roomTopicProperty(room).custService != null

        room_detail_member_add.visibility =
                if (isArchived()) {
                    View.GONE
                } else {
                    if (!noInitPermission && !isShareChannel) View.GONE else View.VISIBLE
                }

        // Rooms whose topic has custService open the selector for a result
        // (REQUEST_CODE_START_ROOM). Otherwise shared channels open search with a keyword and
        // other rooms open contacts.
        RxView.clicks(room_detail_member_add).compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    ARouter.getInstance().navigation(SelectorService::class.java)?.let { selectorService ->
                        if (isShareChannel) {
                            selectorService.startSelectorWithPromptForResult(this@RoomDetailActivity, getRoomId(), true, null, REQUEST_CODE_START_ROOM)
                        } else {
                            if (channelType(getRoom()) == RoomChannelType.SHARE) {
                                selectorService.openSearchWithKeyword(this@RoomDetailActivity, getRoomId())
                            } else {
                                selectorService.openContact(this@RoomDetailActivity, getRoomId())
                            }
                        }
                    }
                }

        RxView.clicks(room_detail_member_remove).compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    RoomMembersActivity.startWithTitle(
                            this@RoomDetailActivity,
                            getRoomId(),
                            "删除成员",
                            4)
                }
        RxView.clicks(room_detail_member_more).compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    RoomMembersActivity.startForRoom(this@RoomDetailActivity, getRoomId(), 1)
                }

        RxView.clicks(room_detail_name_container).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            RoomNameModifyActivity.start(this, getRoomId(), myUserId)
        }

        RxView.clicks(group_management).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            RoomManagementActivity.start(this, getRoomId())
        }

        RxView.clicks(group_qrcode).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // The two-option sheet appears only when the channel QR option is on, sharing is
            // allowed by power levels, and either the non-share option is on or the channel is
            // shared. Otherwise the internal QR screen opens directly.
            val shareWechatQrCode = ServiceLocator.getInstance().options.channel.channelWechatQrCode && (ServiceLocator.getInstance().options.channel.noneShareChannelWechatQrCode || channelType(getRoom()) == RoomChannelType.SHARE) && getRoom().state.powerLevels.share_to_WX
            if (shareWechatQrCode) {
                BottomSheet.Builder(this@RoomDetailActivity).addMenuItem(BottomSheetMenuItem(this@RoomDetailActivity, 1, "微信二维码", 0))
                        .addMenuItem(BottomSheetMenuItem(this@RoomDetailActivity, 2, "内部二维码", 0))
                        .addMenuItem(BottomSheetMenuItem(this@RoomDetailActivity, 0, "取消", 0))
                        .setListener(SheetCallbacks(null, { _, item, _ ->
                            when (item.itemId) {
                                1 -> startActivity<RoomWeChatQRCodeActivity>("roomId" to getRoomId())
                                2 -> startActivity<RoomQRCodeActivity>("roomId" to getRoomId())
                            }
                        })).show()
            } else {
                startActivity<RoomQRCodeActivity>("roomId" to getRoomId())
            }
        }
        // Every outcome of the exit button is decided in handleExitClick.
        RxView.clicks(delete_exit).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            handleExitClick()
        }
    }

    private fun openNotice() {
        RoomNoticeActivity.start(this, myUserId, getRoomId())
    }

    private fun getAvatarsAdapter(): RoomMemberAdapter {
        return avatarsAdapterLazy
    }

    /**
     * The avatar result reloads the avatar whatever the result code. The room result opens the
     * returned room with CLEAR_TOP when an id is present and finishes this screen in both cases.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_AVATAR -> {
                ImageLoaders.getRoomAvatarLoader().loadRoom(this, mSession, getRoom(), room_avatar)
            }
            REQUEST_CODE_START_ROOM -> {
                val roomId = data?.getStringExtra("ROOM_ID")
                if (!roomId.isNullOrEmpty()) {
                    ARouter.getInstance().build("/finoroom/roomActivity")
                            .withString("roomId", roomId)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation(this)
                }
                finish()
            }
        }
    }

    /**
     * registerListeners runs first because it validates the room and sets isDirect, which most
     * later steps read. Switch values are set before their listeners are attached, and
     * loadMembers(false) fills the adapter that setupAvatars attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_detail)

        registerListeners()
        // Room id or room missing: the activity is already finishing
        if (isFinishing) {
            return
        }

        setupToolbar()
        setupDirectRoom()

        setupViews()

        setupChannelMenu()

        refreshNotificationSwitch()

        setupSwitchListeners()

        setupMemberActions()

        setupAvatarClick()

        loadMembers(false)

        updateRoomInfo()
    }

    /**
     * Removes both listeners added in registerListeners. If onCreate finished early with no room,
     * the safe call skips the room listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        getRoom()?.removeEventListener(roomEventListener)
        getBingRulesManager()?.removeBingRulesUpdateListener(bingRulesUpdateListener)

    }
}
