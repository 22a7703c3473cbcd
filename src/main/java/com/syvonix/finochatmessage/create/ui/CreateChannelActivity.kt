package com.syvonix.finochatmessage.create.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomChannelType
import com.syvonix.finochat.repository.matrix.canEnter
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.ChannelApiProvider
import com.syvonix.finochatmessage.create.content.RoomCreationContent
import com.syvonix.finochatmessage.model.CreateChannelReq
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

/**
 * Creates a channel: its name (checked with the channel API first), an optional topic and its type
 * (public, private or share, picked in ChannelTypeActivity). Once the channel is made, its room
 * opens as soon as it is in the store; a caller that passes EXTRA_SET_RESULT_CHANNEL_ID gets the
 * new room id back under EXTRA_CREATED_CHANNEL_ID instead.
 */
@Route(path = "/finoChatMessage/createChannelActivity")
class CreateChannelActivity : BaseActivity() {

    companion object {
        const val EXTRA_SET_RESULT_CHANNEL_ID = "EXTRA_SET_RESULT_CHANNEL_ID"
        const val EXTRA_CREATED_CHANNEL_ID = "EXTRA_CREATED_CHANNEL_ID"
        private const val REQUEST_CHANNEL_TYPE = 1
    }

    private var channelType = RoomChannelType.PUBLIC
    private lateinit var createButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ServiceLocator.getInstance().sessionManager.currentSession == null) {
            finish()
            return
        }
        setContentView(R.layout.fc_activity_create_channel)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.fc_create_channel_title))
        findViewById<RelativeLayout>(R.id.channel_type).setOnClickListener {
            startActivityForResult(Intent(this, ChannelTypeActivity::class.java)
                    .putExtra("channelType", channelType.name), REQUEST_CHANNEL_TYPE)
        }
        createButton = findViewById(R.id.btnFinishCreate)
        createButton.setOnClickListener { checkNameAndCreate() }
        showChannelType()
    }

    private fun showChannelType() {
        findViewById<TextView>(R.id.channel_type_name).setText(when (channelType) {
            RoomChannelType.PRIVATE -> R.string.fc_create_channel_type_private
            RoomChannelType.SHARE -> R.string.fc_create_channel_type_share
            else -> R.string.fc_create_channel_type_public
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHANNEL_TYPE && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("channelType")?.let {
                channelType = RoomChannelType.valueOf(it)
                showChannelType()
            }
        }
    }

    private fun checkNameAndCreate() {
        val name = findViewById<EditText>(R.id.channelName).text.toString().trim()
        if (name.isEmpty()) {
            toast(R.string.fc_create_channel_name_empty)
            return
        }
        createButton.isEnabled = false
        ChannelApiProvider.createChannelApi().checkName(name)
                .singleIoMain()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe({ rsp ->
                    if (rsp.status == 0) {
                        create(name)
                    } else {
                        createButton.isEnabled = true
                        toast(getString(R.string.fc_create_channel_name_taken))
                    }
                }, {
                    createButton.isEnabled = true
                    toast(R.string.fc_create_failed)
                    AppLogger.logger.logErrorWithThrowable("CreateChannelActivity", "checkName", it)
                })
    }

    /** Only a public channel is open to all; a private or share channel is joined by invitation. */
    private fun create(name: String) {
        val topic = findViewById<EditText>(R.id.channel_description).text.toString().trim()
        val isPublic = channelType == RoomChannelType.PUBLIC
        val request = CreateChannelReq(
                visibility = if (isPublic) "public" else "private",
                preset = if (isPublic) CreateChannelReq.PUBLIC else CreateChannelReq.PRIVATE,
                name = name,
                creation_content = RoomCreationContent(),
                topic = if (topic.isEmpty()) null else topic)
        ChannelApiProvider.createChannelApi().createRoom(request)
                .singleIoMain()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe({ rsp ->
                    openWhenReady(rsp.room_id)
                }, {
                    createButton.isEnabled = true
                    toast(R.string.fc_create_failed)
                    AppLogger.logger.logErrorWithThrowable("CreateChannelActivity", "createRoom", it)
                })
    }

    /**
     * Polls every 100 ms until the new room has reached the store and can be entered, then opens it
     * (or, asked with EXTRA_SET_RESULT_CHANNEL_ID, hands its id back).
     */
    private fun openWhenReady(roomId: String) {
        Observable.interval(100, TimeUnit.MILLISECONDS)
                .filter { ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(roomId).canEnter() }
                .take(1)
                .observableIoMain()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe({
                    if (intent.getBooleanExtra(EXTRA_SET_RESULT_CHANNEL_ID, false)) {
                        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CREATED_CHANNEL_ID, roomId))
                    } else {
                        ARouter.getInstance()
                                .build("/finoroom/roomActivity")
                                .withString("roomId", roomId)
                                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .navigation(this)
                    }
                    finish()
                }, {
                    AppLogger.logger.logErrorWithThrowable("CreateChannelActivity", "openWhenReady", it)
                })
    }
}
