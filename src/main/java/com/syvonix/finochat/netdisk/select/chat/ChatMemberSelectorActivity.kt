package com.syvonix.finochat.netdisk.select.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.holder.RoomMemberItem
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.select.chat.model.SelectedIdsAndNames
import com.syvonix.finochat.netdisk.select.chat.roommember.MembersAdapter
import com.syvonix.finochat.services.ServiceLocator

/**
 * The members of one group, each with a check box, the current user left out. Back returns the
 * room and the checked members (ids and names).
 */
class ChatMemberSelectorActivity : BaseActivity() {

    companion object {
        private const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"
        private const val EXTRA_USER_ID = "EXTRA_USER_ID"
        private const val EXTRA_SELECTED_IDS = "EXTRA_SELECTED_IDS"

        fun start(activity: Activity, roomId: String, userId: String?, selectedIds: ArrayList<String>?, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, ChatMemberSelectorActivity::class.java)
                    .putExtra(EXTRA_ROOM_ID, roomId)
                    .putExtra(EXTRA_USER_ID, userId)
                    .putStringArrayListExtra(EXTRA_SELECTED_IDS, selectedIds ?: ArrayList()),
                requestCode
            )
        }
    }

    private val roomId by lazy { intent.getStringExtra(EXTRA_ROOM_ID)!! }
    private val adapter by lazy { MembersAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_chats)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))

        val selected = intent.getStringArrayListExtra(EXTRA_SELECTED_IDS) ?: ArrayList()
        val myUserId = intent.getStringExtra(EXTRA_USER_ID)
        val room = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(roomId)
        title = room.getName(myUserId)
        val items = room.activeMembers
            .filter { it.userId != myUserId }
            .mapIndexed { index, member -> RoomMemberItem(room, member, index, selected.contains(member.userId)) }
            .sortedBy { it.firstLetter }
        findViewById<RecyclerView>(R.id.rvChats).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        adapter.setItems(items)
    }

    override fun onBackPressed() {
        val checked = adapter.getItems().filter { it.visible }
        val dataHandler = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("RESULT_ROOM_ID", roomId)
                .putExtra("RESULT_SELECTED_MEMBERS", SelectedIdsAndNames(
                    ArrayList(checked.map { it.roomMember.userId }),
                    ArrayList(checked.map { it.roomMember.getName(dataHandler) ?: it.roomMember.userId })
                ))
        )
        finish()
    }
}
