/*
 * Shows a settings screen for one chat room and turns each switch into a change of that room's
 * state. The room id arrives as an intent extra, and onCreate looks the room up in the current
 * session. It then labels the rows, shows or hides them by room kind and app options, and wires
 * listeners that edit the room's power levels, history visibility or topic. Most switches read and
 * mutate the same mRoom.state.powerLevels object and then call updateUserPowerLevels. The
 * encryption and watermark sections have their own setup methods, and a room listener added in
 * onCreate and removed in onDestroy reruns the encryption setup when power levels change.
 */
package com.syvonix.finochatmessage.detail.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.LinearLayout

import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochat.api.AccountApiFactory
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.event.ContactsFlagEvent
import com.syvonix.finochat.repository.event.EmptyEvent
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.matrix.RoomChannelType
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt.adminName
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt.channelType
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt.roomType
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.ChannelApiProvider
import com.syvonix.finochatmessage.model.AddVerifyBotReq
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fc_activity_room_management.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.util.Log

/**
 * Needs "EXTRA_ROOM_ID" in its intent; mRoomId and mRoom are assigned in onCreate before any
 * listener that reads them is registered.
 */
class RoomManagementActivity : BaseActivity() {
    private lateinit var mRoomId: String

    private lateinit var mRoom: Room

    companion object {
        /**
         * The extra key written here must match the one onCreate reads, or getStringExtra finds
         * nothing for mRoomId.
         */
        fun start(context: Context, roomId: String){
            context.startActivity(Intent(context, RoomManagementActivity::class.java).putExtra("EXTRA_ROOM_ID", roomId))
        }
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_room_management)

        initToolBar(toolbar)

        mRoomId = intent.getStringExtra("EXTRA_ROOM_ID")
        // Asserts that a session is logged in; this one Room object backs every handler below and
        // is the object eventListener is attached to.
        mRoom = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(mRoomId)

        // eventListener is a property initializer, so it is already built by construction time;
        // the matching removal is in onDestroy.
        mRoom.addEventListener(eventListener)

        title = "${roomType(mRoom)}管理"
        room_can_invite_title.text = "仅${adminName(mRoom)}可加人"
        room_can_at_all_title.text = "仅${adminName(mRoom)}可@所有人"
        transfer_room_owner_title.text = "转让${adminName(mRoom)}"
        ban_to_post_title.text = "${roomType(mRoom)}内全员禁言"

        tv_join_group_verify.text = "入${roomType(mRoom)}验证"
        tv_join_group_verify.setVisible(mRoom.state.isChannel)
        // The title line shows for any channel, but the whole verify row shows only for channels
        // whose type is not PUBLIC.
        rl_join_group_verify.setVisible(mRoom.state.isChannel && channelType(mRoom) != RoomChannelType.PUBLIC)

        sb_join_group_verify.isChecked = mRoom.state.powerLevels.join_group_verify
        sb_join_group_verify.setOnCheckedChangeListener { _, checked ->
            val powerLevels = mRoom.state.powerLevels
            // The room's current power-levels object is changed in place before the request, so
            // local state already holds the new value; showJoinGroupVerifyError undoes this if the
            // request fails.
            powerLevels.join_group_verify = checked
            mRoom.state.powerLevels = powerLevels
            mRoom.updateUserPowerLevels(null, 0, object : SimpleApiCallback<Void>() {
                private fun onJoinGroupVerifyUpdated(info: Void?) {
                    toast(if (checked) getString(R.string.opened) else getString(R.string.closed))
                    if (checked) {
                        // Turning verification on also asks the channel API to invite the verify
                        // bot; a failure there is only logged and does not revert the switch.
                        ChannelApiProvider.createChannelApi().inviteVerifyBot(AddVerifyBotReq(mRoomId))
                                .singleIoMain()
                                .subscribe({}, {
                                    AppLogger.logger.logVerbose("RoomManagementActivity", it.localizedMessage)
                                })
                    }
                }

                private fun showJoinGroupVerifyError(errorMsg: String?) {
                    // setCheckedNoEvent moves the switch back without re-entering this listener,
                    // which would otherwise send a second update.
                    sb_join_group_verify.setCheckedNoEvent(!checked)
                    val revertedLevels = mRoom.state.powerLevels
                    revertedLevels.join_group_verify = !checked
                    mRoom.state.powerLevels = revertedLevels
                    toast(getString(R.string.service_busy_hint))
                }

                override fun onSuccess(info: Void?) {
                    onJoinGroupVerifyUpdated(info)
                }

                override fun onNetworkError(e: java.lang.Exception?) {
                    showJoinGroupVerifyError(e?.localizedMessage)
                }

                override fun onMatrixError(e: MatrixError?) {
                    showJoinGroupVerifyError(e?.localizedMessage)
                }

                override fun onUnexpectedError(e: Exception?) {
                    showJoinGroupVerifyError(e?.localizedMessage)
                }

            })
        }

        rl_hide_in_out_channel_notice.setVisible(mRoom.state.isChannel)
        // Same read-modify-write pattern as the verify switch, but with a plain SimpleApiCallback,
        // so the result of the request is not acted on.
        sb_hide_in_out_channel_notice.isChecked = mRoom.state.powerLevels.hide_in_out_channel_notice
        sb_hide_in_out_channel_notice.setOnCheckedChangeListener { _, hide_in_out_channel_notice ->
            val powerLevels = mRoom.state.powerLevels
            powerLevels.hide_in_out_channel_notice = hide_in_out_channel_notice
            mRoom.state.powerLevels = powerLevels
            mRoom.updateUserPowerLevels(null, 0, SimpleApiCallback<Void>())
        }
        // For channels the invite, history, encryption and watermark rows are hidden first;
        // initEncryptionSection and initWatermarkSwitch run later but never set their containers
        // visible, so those stay hidden.
        if (mRoom.state.isChannel) {
            listOf(
                    rl_room_can_invite,
                    rl_history_visible_to_the_new,
                    mEncryptionContainer,
                    watermarkContainer).forEach {
                it.setVisible(false)
            }
            // Only PRIVATE and SHARE channels get the invite row back; other channel types keep it
            // hidden.
            if (channelType(mRoom) == RoomChannelType.PRIVATE || channelType(mRoom) == RoomChannelType.SHARE) {
                rl_room_can_invite.setVisible(true)
                room_can_invite_title.text = "仅${adminName(mRoom)}可加人"
            }
        }
        // throttleFirst lets one tap through per second and drops the rest, so rapid taps open the
        // member list once.
        RxView.clicks(transfer_room_owner).compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    RoomMembersActivity.startForRoom(this, mRoomId, 2)
                }

        // Reacts to any EmptyEvent on the shared bus until this activity is destroyed.
        RxBus.instance.bus.filter { it is EmptyEvent }.cast(EmptyEvent::class.java)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    if (mRoom.state.powerLevels.join_group_verify) {
                        ChannelApiProvider.createChannelApi().inviteVerifyBot(AddVerifyBotReq(mRoomId))
                                .singleIoMain()
                                .subscribe({}, {
                                    AppLogger.logger.logVerbose("RoomManagementActivity", it.localizedMessage)
                                })
                    }
                    // finish runs for every EmptyEvent, whether or not the bot invite was sent,
                    // and does not wait for that request.
                    finish()
                }

        // Only the value "shared" counts as visible, so any other or null value starts unchecked;
        // toggling writes "shared" when checked and "joined" otherwise.
        history_visible_to_the_new.setCheckedNoEvent(mRoom.state.historyVisibility == "shared")
        history_visible_to_the_new.setOnCheckedChangeListener { _, checked ->
            mRoom.updateHistoryVisibility(if (checked) "shared" else "joined", HistoryVisibilityCallback(this, checked))
        }

        // Checked only when invite is exactly 100; for example, a stored 50 shows unchecked, and
        // toggling on then off writes 100 and then 0, not 50.
        room_can_invite.isChecked = mRoom.state.powerLevels.invite == 100
        room_can_invite.setOnCheckedChangeListener { _, checked ->
            val powerLevels = mRoom.state.powerLevels
            powerLevels.invite = if (checked) 100 else 0
            mRoom.state.powerLevels = powerLevels
            mRoom.updateUserPowerLevels(null, 0, SimpleApiCallback<Void>())
        }

        room_can_at_all.isChecked = mRoom.state.powerLevels.only_admin_can_at_all
        room_can_at_all.setOnCheckedChangeListener { _, only_admin_can_at_all ->
            val powerLevels = mRoom.state.powerLevels
            powerLevels.only_admin_can_at_all = only_admin_can_at_all
            mRoom.state.powerLevels = powerLevels
            mRoom.updateUserPowerLevels(null, 0, SimpleApiCallback<Void>())
        }

        // Same 100/0 mapping on events_default: checked writes 100, unchecked writes 0, and a
        // stored 0 shows unchecked.
        ban_to_post.isChecked = mRoom.state.powerLevels.events_default == 100
        ban_to_post.setOnCheckedChangeListener { _, checked ->
            val powerLevels = mRoom.state.powerLevels
            powerLevels.events_default = if (checked) 100 else 0
            mRoom.state.powerLevels = powerLevels
            mRoom.updateUserPowerLevels(null, 0, SimpleApiCallback<Void>())
        }

        // Example: a channel with channelWechatQrCode true and noneShareChannelWechatQrCode true
        // shows the row only if its type is SHARE; with noneShareChannelWechatQrCode false any
        // channel type shows it.
        val wechatQrCodeBtnVisibility = if (mRoom.state.isChannel
                && ServiceLocator.getInstance().options.channel.channelWechatQrCode
                && (!ServiceLocator.getInstance().options.channel.noneShareChannelWechatQrCode
                        || channelType(mRoom) == RoomChannelType.SHARE)) View.VISIBLE else View.GONE
        rl_share_to_wechat.setVisible(wechatQrCodeBtnVisibility == View.VISIBLE)
        // The intro text follows the row's visibility just set above, so both appear or disappear
        // together.
        share_to_wechat_intro.setVisible(rl_share_to_wechat.visibility == View.VISIBLE)
        share_to_wechat.isChecked = mRoom.state.powerLevels.share_to_WX
        // Nothing is written until the dialog's positive button; the negative button restores the
        // switch without firing this listener, and setCancelable(false) leaves those two buttons
        // as the only way out.
        share_to_wechat.setOnCheckedChangeListener { _, checked ->
            AlertDialog.Builder(this)
                    .setTitle("确认${if (checked) "开启" else "关闭"}微信二维码?")
                    .setMessage(if (checked) "分享后，微信用户可以进入频道并查看聊天内容"
                    else "关闭后，微信用户将无法进入此频道")
                    .setPositiveButton("确认") { _, _ ->
                        val powerLevels = mRoom.state.powerLevels
                        powerLevels.share_to_WX = checked
                        mRoom.state.powerLevels = powerLevels
                        mRoom.updateUserPowerLevels(null, 0, SimpleApiCallback<Void>())
                    }
                    .setNegativeButton("取消") { _, _ -> share_to_wechat.setCheckedImmediatelyNoEvent(!checked) }
                    .setCancelable(false)
                    .create()
                    .show()
        }

        // Both run after the channel block above, so they can only hide or adjust rows that block
        // left in place.
        initEncryptionSection()
        initWatermarkSwitch()

        // Runs once; the secret-group switches are not refreshed by eventListener.
        updateSecretGroupPermissions()

        // Clicks on the info icon open the encryption introduction; errors in the click stream are
        // only logged.
        RxView.clicks(ivWhatIsEncryption)
                .subscribe({
                    startEncryptionIntroduction()
                }, {
                    AppLogger.logger.logVerbose("RoomManagementActivity", "Click ivWhatIsEncryption : ${it.localizedMessage}")
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        mRoom.removeEventListener(eventListener)
    }

    // Re-evaluates the encryption switch whenever the room's power levels change.
    private val eventListener = object : MXEventListener() {
        // Any power-levels event reruns initEncryptionSection, which issues a new profile request
        // each time.
        override fun onLiveEvent(event: Event?, roomState: RoomState?) {
            if (event?.type == "m.room.power_levels") {
                initEncryptionSection()
            }
        }

        // Left empty on purpose; only power-level events affect this screen.
        override fun onRoomFlush(roomId: String?) { }

        override fun onRoomTagEvent(roomId: String?) { }
    }

    /**
     * Hides the encryption row unless the license has the end-to-end feature and the org profile
     * has encryptFlag set. An encrypted room gets a locked, checked switch; an unencrypted one
     * gets an enabled, unchecked switch only if the user may send the encryption state event and
     * crypto is on in the session.
     */
    @SuppressLint("CheckResult")
    private fun initEncryptionSection() {
        val license = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        if (!license.feature.isE2EEncryption) {
            mEncryptionContainer.visibility = View.GONE
            return
        }
        // The current user's id is passed for both arguments of getOrgProfile; the result is
        // delivered on the main thread and dropped once the activity's lifecycle ends.
        AccountApiFactory.getAccountApi().getOrgProfile(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId,
                ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId)
                .bindToLifecycle(this)
                .observableIoMain()
                .subscribe(
                        {
                            if (it.encryptFlag) {
                                // Once a room is encrypted the switch is disabled and checked, so
                                // it cannot be turned off from here.
                                if (mRoom.isEncrypted) {
                                    mSwitchEncryption.isEnabled = false
                                    mSwitchEncryption.isChecked = true
                                } else {
                                    val powerLevels = mRoom.state.powerLevels
                                    // -1 is the user level used when powerLevels is null; the
                                    // minimum is then 0, so the check below hides the row.
                                    var userPowerLevel = -1
                                    val minPowerLevel = if (powerLevels != null) {
                                        userPowerLevel = powerLevels.getUserPowerLevel(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId)
                                        powerLevels.minimumPowerLevelForSendingEventAsStateEvent("m.room.encryption")
                                    } else 0

                                    // Example: user level 50 against a required 100 hides the row;
                                    // level 100 against 100 passes.
                                    if (userPowerLevel < minPowerLevel) {
                                        mEncryptionContainer.visibility = View.GONE
                                        return@subscribe
                                    }
                                    // If crypto is off in the session the row stays visible but
                                    // the switch is left as it was and gets no listener.
                                    if (ServiceLocator.getInstance().sessionManager.currentSession!!.isCryptoEnabled) {
                                        mSwitchEncryption.isEnabled = true
                                        mSwitchEncryption.isChecked = false
                                        // Unchecking does nothing here, so the negative button's
                                        // reset to false below does not loop back into a dialog.
                                        mSwitchEncryption.setOnCheckedChangeListener { _, isChecked ->
                                            if (isChecked) {
                                                // setCancelable(false) forces a choice, so the
                                                // switch is never left checked while encryption is
                                                // still off.
                                                AlertDialog.Builder(this)
                                                        .setTitle("注意")
                                                        .setMessage("您即将开启端到端加密功能\n" + "1.本聊天室内容，仅对目前已登录设备可见\n"
                                                                + "2.新设备需导入密钥后可见\n"
                                                                + "3.此聊天室一旦开启后将无法关闭\n"
                                                                + "4.请在卸载和登出前导出密钥")
                                                        .setPositiveButton("是") { _, _ ->
                                                            mRoom.enableEncryptionWithAlgorithm("m.megolm.v1.aes-sha2",
                                                                    object : ApiCallback<Void> {
                                                                        // Success and every error path all call
                                                                        // initEncryptionSection, which fetches the profile
                                                                        // again and redraws the switch from the room's state
                                                                        // instead of from the switch position.
                                                                        override fun onSuccess(info: Void?) {
                                                                            this.onEnableEncryptionSuccess()
                                                                        }

                                                                        private fun onEnableEncryptionSuccess() {
                                                                            onEnableEncryptionFinished()
                                                                        }

                                                                        override fun onUnexpectedError(e: Exception) {
                                                                            onEnableEncryptionFinished()
                                                                        }

                                                                        override fun onNetworkError(e: Exception) {
                                                                            onEnableEncryptionFinished()
                                                                        }

                                                                        override fun onMatrixError(matrixError: MatrixError) {
                                                                            onEnableEncryptionFinished()
                                                                        }

                                                                        private fun onEnableEncryptionFinished() {
                                                                            initEncryptionSection()
                                                                        }
                                                                    })
                                                        }
                                                        .setNegativeButton("取消") { _, _ ->
                                                            mSwitchEncryption.isChecked = false
                                                        }
                                                        .setCancelable(false)
                                                        .create()
                                                        .show()

                                            }
                                        }
                                    }
                                }
                            } else {
                                // Reached when encryptFlag is false, even though the license
                                // allows end-to-end encryption.
                                mEncryptionContainer.visibility = View.GONE
                            }
                        },
                        {
                            // Any failure of the profile request also hides the row.
                            AppLogger.logger.logVerbose("RoomManagementActivity", "isInE2eWhiteList : ${it.localizedMessage}")
                            mEncryptionContainer.visibility = View.GONE
                        }
                )
    }

    /**
     * The checks run in order and each return stops the rest: a secret room shows its
     * enable_watermark as a locked switch; otherwise a disabled watermark option hides the row,
     * and a non-changeable option locks the switch on.
     */
    private fun initWatermarkSwitch() {
        if (mRoom.state.is_secret) {
            mSwitchWatermark.isEnabled = false
            mSwitchWatermark.setCheckedImmediatelyNoEvent(mRoom.state.enable_watermark)
        } else {
            FinoChatClient.getInstance().options.settings
            if (!ServiceLocator.getInstance().options.watermark.isWatermarkEnable) {
                watermarkContainer.setVisible(false)
                return
            }

            ServiceLocator.getInstance().options.settings
            if (!ServiceLocator.getInstance().options.watermark.isWatermarkChangeable) {
                mSwitchWatermark.setCheckedImmediatelyNoEvent(true)
                mSwitchWatermark.isEnabled = false
                return
            }

            // Only ever sets the switch on here; if the room has no watermark the switch keeps its
            // layout default.
            if (RoomHelper.isWaterMark(mRoom)) {
                mSwitchWatermark.setCheckedImmediatelyNoEvent(true)
            }

            // Direct rooms skip the admin check, so either side may change the watermark; in other
            // rooms only a user RoomHelper reports as admin can.
            if (!mRoom.state.is_direct && !RoomHelper.isUserPowerAdmin(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId, mRoom)) {
                mSwitchWatermark.isEnabled = false
                return
            }
            mSwitchWatermark.isEnabled = true
            // The watermark is stored through the room topic: buildWaterMarkJson produces the new
            // topic text and updateTopic sends it.
            mSwitchWatermark.setOnCheckedChangeListener { _, isChecked ->
                val waterJson = RoomHelper.buildWaterMarkJson(mRoom, isChecked)
                mRoom.updateTopic(waterJson, object : ApiCallback<Void> {
                    override fun onSuccess(info: Void?) {
                        // Other screens learn the new value only through this event, which is
                        // posted just on success.
                        RxBus.instance.post(ContactsFlagEvent(isChecked))
                    }

                    override fun onNetworkError(e: Exception) {
                        revertWatermarkSwitch()
                    }

                    override fun onMatrixError(matrixError: MatrixError) {
                        revertWatermarkSwitch()
                    }

                    override fun onUnexpectedError(e: Exception) {
                        revertWatermarkSwitch()
                    }

                    private fun revertWatermarkSwitch() {
                        // Restores the previous position without re-entering the listener, so no
                        // second topic update is sent.
                        mSwitchWatermark.setCheckedImmediatelyNoEvent(!isChecked)
                        toast("水印修改不成功")
                    }
                })
            }
        }
    }

    /**
     * Shows the three read-only secret-group switches only for secret rooms while secure chat is
     * not disabled, and adjusts the container's top margin to match.
     */
    private fun updateSecretGroupPermissions() {
        // The cast requires secret_group_container to sit inside a LinearLayout.
        val params = secret_group_container.layoutParams as LinearLayout.LayoutParams

        if (!mRoom.state.is_secret || isSecurityChatDisabled()) {
            forbidForwardContainer.visibility = View.GONE
            forbidFavouriteContainer.visibility = View.GONE
            screenshotNotificationContainer.visibility = View.GONE
            tvSecretGroupPermission.visibility = View.GONE
            // With the secret section hidden the container gets a 20dp top margin; when shown the
            // margin is 0.
            params.topMargin = dip(20)
        } else {
            forbidForwardContainer.visibility = View.VISIBLE
            forbidFavouriteContainer.visibility = View.VISIBLE
            screenshotNotificationContainer.visibility = View.VISIBLE
            tvSecretGroupPermission.visibility = View.VISIBLE
            tvSecretGroupPermission.text = SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密群权限")
            mSwitchForbidForward.isEnabled = false
            // The forbid switches show the inverse of the room flags: enable_forward false shows
            // forbid-forward as on, while the screenshot switch shows enable_snapshot directly.
            mSwitchForbidForward.setCheckedImmediatelyNoEvent(!mRoom.state.enable_forward)
            mSwitchForbidFavourite.isEnabled = false
            mSwitchForbidFavourite.setCheckedImmediatelyNoEvent(!mRoom.state.enable_favorite)
            mSwitchScreenshotNotification.isEnabled = false
            mSwitchScreenshotNotification.setCheckedImmediatelyNoEvent(mRoom.state.enable_snapshot)
            params.topMargin = 0
        }
    }

    private fun startEncryptionIntroduction() {
        startActivity<RoomEncryptionIntroductionActivity>()
    }

    /**
     * True only when settings is non-null and isSecurityChatDisable is set; either condition
     * failing returns false.
     */
    private fun isSecurityChatDisabled(): Boolean {
        if (FinoChatClient.getInstance().options.settings != null &&
                ServiceLocator.getInstance().options.chat.isSecurityChatDisable) {
            return true
        }
        return false
    }

    /**
     * Holds the activity and the requested value so an error can put the history switch back to
     * its previous position.
     */
    private class HistoryVisibilityCallback(
            private val activity: RoomManagementActivity,
            private val visible: Boolean) : SimpleApiCallback<Void>() {
        override fun onSuccess(info: Void?) {
            onHistoryVisibilityUpdated(info)
        }

        private fun onHistoryVisibilityUpdated(info: Void?) {
            // Success only logs the room's history visibility at warning level; the switch already
            // shows the new value.
            AppLogger.logger.logWarning("RoomManagementActivity", "history visibility:${activity.mRoom.state.historyVisibility}")
        }

        override fun onMatrixError(e: MatrixError?) {
            showHistoryVisibilityError(e?.localizedMessage)
        }

        override fun onNetworkError(e: Exception?) {
            showHistoryVisibilityError(e?.localizedMessage)
        }

        override fun onUnexpectedError(e: Exception?) {
            showHistoryVisibilityError(e?.localizedMessage)
        }

        private fun showHistoryVisibilityError(errorMsg: String?) {
            // Reverts without firing the switch listener, logs the message only when one exists,
            // and always shows a failure toast.
            activity.history_visible_to_the_new.setCheckedNoEvent(!visible)
            errorMsg?.let { Log.e("RoomManagementActivity", it) }
            activity.toast("修改历史消息可见性失败")
        }
    }
}
