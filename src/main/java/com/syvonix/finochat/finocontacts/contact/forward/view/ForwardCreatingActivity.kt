/*
 * Lets the user create a new room or a new channel to forward a message into, and is launched for
 * a result with the forward payload and an invitee list stored in its intent extras. Each button
 * opens a routed screen with its own request code, and onActivityResult dispatches the reply by
 * that code. A room reply is resolved to a room in the current session and passed to the confirm
 * fragment. A channel reply first invites the stored users, and the fragment is shown only after
 * that succeeds.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.RelativeLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.whenRoomReady
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError

class ForwardCreatingActivity : BaseActivity() {

    companion object {
        private const val REQ_CODE_CREATE_ROOM = 256
        private const val REQ_CODE_CREATE_CHANNEL = 257

        /**
         * Does nothing when activity is null. A null invitee list is stored as an empty list, so
         * later reads of "ROOM_INVITEES" get a non-null list, and requestCode is what the caller's
         * own onActivityResult will receive.
         */
        fun start(activity: Activity?, payload: BaseForwardModel, invitees: ArrayList<String>?, requestCode: Int) {
            if (activity == null) {
                return
            }

            val intent = Intent(activity, ForwardCreatingActivity::class.java)
                    .putStringArrayListExtra("ROOM_INVITEES", invitees ?: arrayListOf<String>())
                    .putExtra("FORWARD_KEY_BASE_MODEL", payload)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Replies to any other request code are ignored, apart from what the base class does.
        when (requestCode) {
            REQ_CODE_CREATE_ROOM -> onRoomSelected(resultCode, data)
            REQ_CODE_CREATE_CHANNEL -> onChannelCreated(resultCode, data)
        }
    }

    private fun onRoomSelected(resultCode: Int, data: Intent?) {
        // A cancelled or empty result ends quietly, with no toast.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }

        // A reused direct room reports its id under a different key than a newly created room
        val roomId =
                if (data.hasExtra("reuseDirectRoom")) {
                    data.getStringExtra("roomId")
                } else {
                    data.getStringExtra("ROOM_ID")
                }
        if (roomId == null) {
            toast("房间Id无效")
            return
        }

        // This assumes someone is logged in, since the !! throws when there is no current session.
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val room = session.dataHandler.getRoom(roomId)
        if (room == null) {
            toast("房间无法进入")
            return
        }

        // The payload that start stored is read back from this activity's intent. It is set to
        // target only the chosen room, then shown for confirmation.
        val message = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")!!
        message.setRooms(arrayListOf(roomId))
        ForwardConfirmFragment.show(1, supportFragmentManager, message, null)
    }

    private fun onChannelCreated(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }

        // This key is only filled because the channel screen was opened with
        // EXTRA_SET_RESULT_CHANNEL_ID set to true.
        val channelId = data.getStringExtra("EXTRA_CREATED_CHANNEL_ID")
        if (channelId == null) {
            toast("房间Id无效")
            return
        }

        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val room = session.dataHandler.getRoom(channelId)
        if (room == null) {
            toast("房间无法进入")
            return
        }

        // The channel screen is never given the invitees, so they are added here after the channel
        // exists. For an empty list, invite is still called with no users.
        val invitees = intent.getStringArrayListExtra("ROOM_INVITEES") ?: arrayListOf<String>()
        // The invite waits until the room is ready. Confirmation comes only from onSuccess, so a
        // failed invite means no forward is offered.
        room.whenRoomReady {
            room.invite(invitees, object : ApiCallback<Void> {
                override fun onSuccess(info: Void?) {
                    val message = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")!!
                    message.setRooms(arrayListOf(channelId))
                    ForwardConfirmFragment.show(1, supportFragmentManager, message, null)
                }

                // All three failure callbacks show the same toast and log under the same tag,
                // differing only in which error text they record.
                override fun onNetworkError(e: Exception?) {
                    toast("邀请好友进入频道失败")
                    AppLogger.logError("ForwardCreatingActivity", "REQ_CODE_CREATE_CHANNEL: ${e?.localizedMessage}")
                }

                override fun onMatrixError(e: MatrixError?) {
                    toast("邀请好友进入频道失败")
                    AppLogger.logError("ForwardCreatingActivity", "REQ_CODE_CREATE_CHANNEL: ${e?.error}")
                }

                override fun onUnexpectedError(e: Exception?) {
                    toast("邀请好友进入频道失败")
                    AppLogger.logError("ForwardCreatingActivity", "REQ_CODE_CREATE_CHANNEL: ${e?.localizedMessage}")
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_creating_new_room)

        findViewById<Toolbar>(R.id.toolbar).let {
            initToolBar(it)
        }

        findViewById<RelativeLayout>(R.id.createRoom).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The invitees go in as "members" of the new room, so the room path needs no
                // separate invite step afterwards.
                val invitees = intent.getStringArrayListExtra("ROOM_INVITEES") ?: arrayListOf<String>()
                ARouter.getInstance()
                        .build("/finoroom/createRoomSettingActivity")
                        .apply {
                            val session = ServiceLocator.getInstance().sessionManager.currentSession!!
                            this.withString("userId", session.myUserId)
                            // This flag passes false to the room-settings screen. Its effect there
                            // is not shown in this code.
                            this.withBoolean("FINISH_WHEN_ADD_REMOVE", false)
                            this.withStringArrayList("members", invitees)
                        }.navigation(this@ForwardCreatingActivity, REQ_CODE_CREATE_ROOM)
            }
        })

        findViewById<RelativeLayout>(R.id.createChannel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ARouter.getInstance()
                        .build("/finoChatMessage/createChannelActivity")
                        .apply {
                            // Asks the channel screen to put the new channel's id in its result,
                            // which onChannelCreated then reads.
                            this.withBoolean("EXTRA_SET_RESULT_CHANNEL_ID", true)
                        }
                        .navigation(this@ForwardCreatingActivity, REQ_CODE_CREATE_CHANNEL)
            }
        })
    }
}
