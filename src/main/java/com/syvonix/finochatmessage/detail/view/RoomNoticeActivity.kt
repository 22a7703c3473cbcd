package com.syvonix.finochatmessage.detail.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.services.ServiceLocator
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError

/**
 * The room notice: the "topic" text kept in the room's topic JSON. Admins edit it and save it with
 * the menu; everyone else reads it.
 */
class RoomNoticeActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, userId: String, roomId: String?) {
            context.startActivity(Intent(context, RoomNoticeActivity::class.java)
                    .putExtra("EXTRA_ID", userId)
                    .putExtra("EXTRA_ROOM_ID", roomId))
        }
    }

    private val room by lazy(LazyThreadSafetyMode.NONE) {
        ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(intent.getStringExtra("EXTRA_ROOM_ID"))
    }

    private val editable by lazy(LazyThreadSafetyMode.NONE) {
        RoomHelper.isUserPowerAdmin(intent.getStringExtra("EXTRA_ID"), room)
    }

    private lateinit var noticeText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "公告"
        noticeText = EditText(this)
        noticeText.setText(RoomHelper.getTopicText(room))
        noticeText.hint = "暂无公告"
        noticeText.isEnabled = editable
        setContentView(noticeText)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (editable) {
            menu.add(0, 1, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 1) {
            room.updateTopic(RoomHelper.buildTopicJson(room, noticeText.text.toString()), object : SimpleApiCallback<Void>() {
                override fun onSuccess(info: Void?) {
                    runOnUiThread { finish() }
                }

                override fun onMatrixError(e: MatrixError?) {
                    runOnUiThread { Toast.makeText(this@RoomNoticeActivity, e?.error ?: "保存失败", Toast.LENGTH_SHORT).show() }
                }
            })
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
