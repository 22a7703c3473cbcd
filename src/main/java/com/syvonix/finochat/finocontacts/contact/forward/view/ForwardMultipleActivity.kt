/*
 * Lets the user pick several rooms to forward one payload to, then opens a confirmation step. All
 * room summaries are loaded on an IO thread into the room list adapter, which reports picks back
 * through the RoomSelectionListener callbacks. Those callbacks update the avatar strip and the
 * confirm count in candidateContainer. The same selectedRooms list is handed to both adapters. A
 * search screen started with request code 256 returns room ids that are merged into the selection,
 * and the confirm button writes the selected room ids into the payload.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.forward.adapter.RoomSelectAdapter
import com.syvonix.finochat.finocontacts.contact.forward.adapter.RoomSelectionListener
import com.syvonix.finochat.finocontacts.contact.forward.adapter.SelectedAvatarAdapter
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceLocator
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.finocontacts_activity_forward_multiple.*

import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.data.store.IMXStore

class ForwardMultipleActivity : BaseActivity(), RoomSelectionListener {

    // Data
    private val selectedRooms = ArrayList<RoomSummary>()
    /**
     * Holds the size of the loaded room list, not the selection; it stays 0 until the load
     * finishes and is passed with selectedRooms to every confirm-count update.
     */
    private var selectedCount = 0

    // Adapter
    private val mRoomsListAdapter by lazy {
        RoomSelectAdapter(this, this, selectedRooms)
    }
    private lateinit var mSelectedAdapter: SelectedAvatarAdapter


    override fun onRoomSelected(summary: RoomSummary) {
        mSelectedAdapter.addRoom(summary)

        // Scrolls the strip to the last entry so the newest pick is visible; deselection skips
        // this.
        candidateContainer.scrollToLast(selectedRooms)
        candidateContainer.updateConfirmCount(selectedRooms, selectedCount)
    }

    override fun onRoomDeselected(summary: RoomSummary) {
        mSelectedAdapter.removeRoom(summary)

        candidateContainer.updateConfirmCount(selectedRooms, selectedCount)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            256 -> {
                //multiple forward
                if (data == null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                    return
                }
                mSelectedAdapter.clearRooms()
                val roomIds = data.getStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME")
                // Ids the store has no summary for are dropped rather than failing.
                val searchRooms = roomIds.mapNotNull { store.getSummary(it) }
                // Rooms already in selectedRooms are skipped so onRoomSelected never adds the same
                // room twice; for example, returned ids A, B, C with A already selected trigger
                // callbacks for B and C only.
                val roomsWait2Update = searchRooms.filter { it !in selectedRooms }
                roomsWait2Update.forEach { onRoomSelected(it) }
                // Redraws the room list so its selection marks match the merged selection.
                mRoomsListAdapter.refreshRooms()
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_forward_multiple)

        initToolBar(toolbar)

        roomsList.layoutManager = LinearLayoutManager(this)
        roomsList.adapter = mRoomsListAdapter

        mSelectedAdapter = SelectedAvatarAdapter(this, selectedRooms)
        mSelectedAdapter.setClickListener(object : SelectedAvatarAdapter.SelectedAvatarClickListener {
            override fun onRoomClick(roomSummary: RoomSummary, position: Int) {
                // Tapping an avatar deselects through the list adapter, which is expected to call
                // back onRoomDeselected to remove it from the strip.
                mRoomsListAdapter.deselectRoom(roomSummary)
            }
        })

        candidateContainer.setAdapter(mSelectedAdapter)
        candidateContainer.setButtonListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val roomsList = selectedRooms
                        .map { it.roomId }.toCollection(ArrayList())

                // The payload is read from the intent on each click, and only the current room ids
                // are set on it before the confirm fragment is shown.
                val payload = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
                payload.setRooms(roomsList)
                ForwardConfirmFragment.show(1,
                        supportFragmentManager, payload, null)
            }
        })

        searcher.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val payload = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
                ForwardMultipleSearchActivity.Companion.start(this@ForwardMultipleActivity,
                        256, payload, selectedRooms)
            }
        })

        // Load the room summaries off the main thread, then show them
        Observable
                .fromCallable {
                    // Runs on the IO scheduler; if there is no current session, the !! throws and
                    // the error ends up in the printStackTrace handler.
                    val session = ServiceLocator.getInstance().sessionManager.currentSession!!
                    RoomSummaryUtils.getRoomSections(session).allSummaries
                }
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mRoomsListAdapter.setRooms(it, true)
                    selectedCount = it.size

                    candidateContainer.updateConfirmCount(selectedRooms, selectedCount)
                }, { it.printStackTrace() })
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the count on every return to this screen.
        candidateContainer.updateConfirmCount(selectedRooms, selectedCount)
    }

    companion object {
        fun start(activity: Activity?, payload: BaseForwardModel, requestCode: Int?) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, ForwardMultipleActivity::class.java)
            val key = payload
            intent.putExtra("FORWARD_KEY_BASE_MODEL", key)
            // With a request code the caller gets a result; with null it is a plain start with no
            // result.
            requestCode?.let { activity.startActivityForResult(intent, it) }
                    ?: activity.startActivity(intent)
        }
    }

    private val store: IMXStore

    init {
        // Runs at construction, before onCreate, so a current session must already exist or the !!
        // throws.
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        store = session.dataHandler.store
    }
}
