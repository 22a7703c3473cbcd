package com.syvonix.finochatmessage.chat.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.format.DateUtils
import android.widget.ArrayAdapter
import android.widget.ListView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochatmessage.R

/**
 * Who has read a message of a room ("N人已读"): each reader's name and when the receipt came,
 * newest first, the user left out.
 */
class ReadReceiptActivity : BaseActivity() {

    companion object {
        private const val EXTRA_ROOM_ID = "roomId"
        private const val EXTRA_EVENT_ID = "eventId"

        @JvmStatic
        fun start(context: Context, roomId: String, eventId: String) {
            context.startActivity(Intent(context, ReadReceiptActivity::class.java)
                    .putExtra(EXTRA_ROOM_ID, roomId)
                    .putExtra(EXTRA_EVENT_ID, eventId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_read_receipt_chat)
        val roomId = intent.getStringExtra(EXTRA_ROOM_ID)
        val eventId = intent.getStringExtra(EXTRA_EVENT_ID)
        val dataHandler = ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler
        if (dataHandler == null || roomId == null || eventId == null) {
            finish()
            return
        }
        val receipts = dataHandler.store.getEventReceipts(roomId, eventId, true, true)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.read_receipt_format, receipts.size))
        val state = dataHandler.getRoom(roomId)?.state
        val rows = receipts.map {
            val name = if (state != null) RoomHelper.getMemberName(it.userId, state) else it.userId
            "$name  " + DateUtils.getRelativeTimeSpanString(it.originServerTs)
        }
        findViewById<ListView>(R.id.list).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }
}
