package com.syvonix.finochatmessage.chat.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.conversation.network.ConversationApi
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.canEnter
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.ChannelApiProvider
import com.syvonix.finochatmessage.model.CreateChannelReq
import com.syvonix.finochatmessage.model.JoinChannelReq
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsParams
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

/**
 * The introduction of a channel (from a channel link or room QR code, the channel list, a channel
 * search hit or a "#" mention): its name and topic as the backend gives them, its avatar and member
 * count as the public room directory lists them, and who invited the user. "Join" joins it through
 * the channel API (a public channel openly, any other with the QR code flag) and opens the room once
 * the joined room is in the store; a channel the user is already in opens at once.
 * Extras: roomId, inviteUserId, isQrCode, preset.
 */
@Route(path = "/finoroom/channelIntroductionActivity")
class ChannelIntroductionActivity : BaseActivity() {

    private lateinit var roomId: String
    private lateinit var joinButton: Button
    private var preset: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = ServiceLocator.getInstance().sessionManager.currentSession
        val id = intent.getStringExtra("roomId")
        if (session == null || id == null) {
            finish()
            return
        }
        roomId = id
        preset = intent.getStringExtra("preset")
        setContentView(R.layout.fc_activity_channel_introduction)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.fc_channel_intro_title))

        val inviter = intent.getStringExtra("inviteUserId")
        val tip = findViewById<TextView>(R.id.tvWhetherJoinTip)
        tip.setVisible(inviter != null)
        if (inviter != null) {
            tip.text = getString(R.string.fc_channel_intro_invited_by, session.dataHandler.getUser(inviter)?.displayname ?: inviter)
        }

        val joined = session.dataHandler.store?.getRoom(roomId)?.getMember(session.myUserId)?.membership == RoomMember.MEMBERSHIP_JOIN
        joinButton = findViewById(R.id.btnJoin)
        joinButton.setText(if (joined) R.string.fc_channel_intro_enter else R.string.fc_channel_intro_join)
        // A joined channel opens at once; joining waits until the channel's record has come.
        joinButton.isEnabled = joined
        joinButton.setOnClickListener { if (joined) openRoom() else join() }
        loadChannel()
    }

    private fun loadChannel() {
        ChannelApiProvider.createChannelApi().getChannelInfo(roomId)
                .singleIoMain()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe({ info ->
                    findViewById<TextView>(R.id.channelName).text = info.name
                    findViewById<TextView>(R.id.channel_description).text = info.topic
                    if (preset == null) {
                        preset = info.preset
                    }
                    joinButton.isEnabled = true
                }, {
                    toast(R.string.fc_channel_not_found)
                    AppLogger.logger.logErrorWithThrowable("ChannelIntroductionActivity", "getChannelInfo", it)
                })
        // Only public rooms are in the directory; others keep the placeholder and no count.
        ApiClient.getRetrofit().create(ConversationApi::class.java).publicRooms(PublicRoomsParams())
                .observableIoMain()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe({ response ->
                    val room = response.chunk?.firstOrNull { it.roomId == roomId } ?: return@subscribe
                    ImageLoaders.getRoomAvatarLoader().loadUrl(this, room.avatarUrl.orEmpty(), findViewById<ImageView>(R.id.room_avatar), false)
                    val count = findViewById<TextView>(R.id.room_member_num)
                    count.text = getString(R.string.fc_channel_intro_members, room.numJoinedMembers)
                    count.setVisible(true)
                }, {
                    AppLogger.logger.logErrorWithThrowable("ChannelIntroductionActivity", "publicRooms", it)
                })
    }

    private fun join() {
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val api = ChannelApiProvider.createChannelApi()
        val request = if (preset == CreateChannelReq.PUBLIC) {
            api.joinRoom(roomId)
        } else {
            api.joinPrivately(roomId, JoinChannelReq(session.myUserId, intent.getBooleanExtra("isQrCode", false)))
        }
        joinButton.isEnabled = false
        request.singleIoMain()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe({ rsp ->
                    if (rsp.status == 0) {
                        openWhenJoined()
                    } else {
                        joinButton.isEnabled = true
                        toast(rsp.message ?: getString(R.string.fc_channel_intro_join_failed))
                    }
                }, {
                    joinButton.isEnabled = true
                    toast(R.string.fc_channel_intro_join_failed)
                    AppLogger.logger.logErrorWithThrowable("ChannelIntroductionActivity", "join", it)
                })
    }

    /** Polls every 100 ms until the joined room has reached the store and can be entered, then opens it. */
    private fun openWhenJoined() {
        Observable.interval(100, TimeUnit.MILLISECONDS)
                .filter { ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(roomId).canEnter() }
                .take(1)
                .observableIoMain()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe({ openRoom() }, {
                    AppLogger.logger.logErrorWithThrowable("ChannelIntroductionActivity", "openWhenJoined", it)
                })
    }

    private fun openRoom() {
        ARouter.getInstance()
                .build("/finoroom/roomActivity")
                .withString("roomId", roomId)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this)
        finish()
    }
}
