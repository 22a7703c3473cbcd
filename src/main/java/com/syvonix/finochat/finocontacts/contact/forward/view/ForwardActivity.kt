/*
 * Forwards one BaseForwardModel, which arrives in the launching intent under
 * "FORWARD_KEY_BASE_MODEL", to targets the user picks. Four rows start pickers for a result (a new
 * chat, contacts, group chats and tags), each with its own request code, and onActivityResult
 * routes each code to a handler. That handler writes the picked ids into the model and shows
 * ForwardConfirmFragment. A recent-room list sends straight to one room, while the search and
 * multi-select screens do the forwarding themselves; when they, or the creating screen, return OK,
 * this activity finishes.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.forward.adapter.RecentConversationAdapter
import com.syvonix.finochat.finocontacts.contact.forward.adapter.RoomRemoveListener
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.router.ChatSelectorBuilder
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceLocator

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.data.store.IMXStore

/**
 * The Disposable returned by subscribe in setupRoomList is not kept; bindToLifecycle ends that
 * stream with the activity instead.
 */
@SuppressLint("CheckResult")
class ForwardActivity : BaseActivity() {
    /**
     * Passed to the pickers as both preselection lists and used as the fallback when a result has
     * no "EXTRA_RESULT_LIST". Nothing in this class adds to it.
     */
    private val contactList = ArrayList<String>()
    /**
     * Resolved when the activity is constructed, so the !! throws if no session is open at that
     * moment. It is read only by the archive filter on the recent rooms.
     */
    private val store: IMXStore =
        ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.store
    /**
     * Assigned in setupRoomList, which onCreate runs before anything can use it.
     */
    private lateinit var recentAdapter: RecentConversationAdapter

    /**
     * setContentView must come first, because each setup step looks up its views in that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_forward)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        setupClickListeners()

        setupRoomList()

        setupSearcher()
    }

    private fun setupClickListeners() {
        // Request code 259 goes to handleCreatingResult, which passes the picked ids on to
        // ForwardCreatingActivity.
        findViewById<RelativeLayout>(R.id.sendToNew).apply {
            setOnClickListener {
                val service =
                    ARouter.getInstance().navigation(SelectorService::class.java)
                service.selectForResultWithOptions(
                    this@ForwardActivity,
                    contactList,
                    contactList,
                    259,
                    true,
                    false
                )
            }

        }

        // Request code 256 goes to handleContactsResult.
        findViewById<RelativeLayout>(R.id.sendToContacts).apply {
            setOnClickListener {
                val selectorService = ARouter.getInstance().navigation(SelectorService::class.java)
                selectorService.selectForResult(
                    this@ForwardActivity,
                    contactList,
                    contactList,
                    256,
                    false
                )
            }
        }

        findViewById<RelativeLayout>(R.id.sendToGroup).apply {
            setOnClickListener {
                // Only group chats are offered, and contactList is the default selection. Request
                // code 257 goes to handleRoomsResult.
                ChatSelectorBuilder(this@ForwardActivity)
                    .setUserId(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId)
                    .setDefaultSelectedChats(contactList)
                    .setAllowSearch(true)
                    .setTitle("选择群聊")
                    .setOnlyGroupChats(true)
                    .build()
                    .navigateForResult(257)
            }
        }

        findViewById<RelativeLayout>(R.id.sendToTag).apply {
            setOnClickListener {
                // Request code 258 goes to handleTagsResult.
                TagsTypesActivity.start(this@ForwardActivity, 2, 258, false)
            }
        }
    }

    private fun setupRoomList() {
        recentAdapter = RecentConversationAdapter(this, object : RoomRemoveListener {
            // A room reported by the adapter becomes the model's single target. It is confirmed
            // with mode 0, while every picker result uses 1.
            override fun onRoomRemoved(roomSummary: RoomSummary) {
                val baseForwardModel =
                    intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
                baseForwardModel.setRoom(roomSummary.roomId)
                ForwardConfirmFragment.show(
                    0,
                    supportFragmentManager,
                    baseForwardModel,
                    null
                )
            }
        })
        findViewById<RecyclerView>(R.id.roomList).apply {
            layoutManager = LinearLayoutManager(this@ForwardActivity)
            adapter = recentAdapter
            isNestedScrollingEnabled = false
        }
        // The room sections are read on the io thread, flattened, filtered and gathered into one
        // list, which is delivered on the main thread. On error the trace is only printed and the
        // adapter stays empty.
        Observable.fromCallable {
            RoomSummaryUtils.getRoomSections(ServiceLocator.getInstance().sessionManager.currentSession!!).allSummaries
        }.flatMap {
            Observable.fromIterable(it)
        }
            // Archived rooms are left out of the recent list
            .filter { !store.getRoom(it.roomId).state.archive }
            .toList()
            .bindToLifecycle(this@ForwardActivity)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The adapter receives the whole filtered list at once, not room by room.
                recentAdapter.setConversations(it)
            }, {
                it.printStackTrace()
            })
    }

    private fun setupSearcher() {
        findViewById<TextView>(R.id.searcher)
            .setOnClickListener {
                // The search screen uses code 1024. An OK result from it finishes this activity.
                val baseForwardModel =
                    intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
                ForwardSearcherActivity.start(
                    this@ForwardActivity,
                    1024,
                    baseForwardModel
                )
            }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflated once, and the complete item is retitled for multi-select.
        menuInflater.inflate(R.menu.menu_complete, menu)

        menu.findItem(R.id.complete).apply {
            title = getString(R.string.multi_select)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.complete) {
            // Code 768 is for the multi-select screen, and an OK result from it finishes this
            // activity too.
            invalidateOptionsMenu()
            val baseForwardModel =
                intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
            ForwardMultipleActivity.start(this, baseForwardModel, 768)
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed pickers are ignored, so backing out of one leaves this screen open
        // and the model unchanged.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            257  -> handleRoomsResult(data)
            256  -> handleContactsResult(data)
            258  -> handleTagsResult(data)
            259  -> handleCreatingResult(data)
            // The follow-up screens completed the forwarding
            768,
            1024,
            1280 -> finish()
        }
    }

    private fun handleCreatingResult(data: Intent?) {
        // This is null when no result intent came back. That null is passed on to
        // ForwardCreatingActivity unchanged.
        val stringArrayListExtra = data?.getStringArrayListExtra("EXTRA_RESULT_LIST")

        // The !! throws if the activity was started without the model extra. Code 1280 makes this
        // activity finish once the creating screen succeeds.
        ForwardCreatingActivity.start(
            this@ForwardActivity,
            intent?.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")!!,
            stringArrayListExtra,
            1280
        )
    }

    private fun handleTagsResult(data: Intent?) {
        val listExtra = data?.getParcelableArrayListExtra<TagUser>("EXTRA_TAGS_FOR_RESULT")
        // A missing tag list returns silently, while the room and contact handlers show a toast
        // when data is null.
        listExtra ?: return

        // Null and empty ids are dropped. For example, tags whose toFcid values are "a", null and
        // "" yield ["a"]. These ids are set as contacts on the model.
        val tagIds = listExtra.asSequence()
            .mapNotNull { it.toFcid }
            .filter { it.isNotEmpty() }
            .toMutableList() as ArrayList<String>
        val baseForwardModel = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
        baseForwardModel.setContacts(tagIds)
        ForwardConfirmFragment.show(
            1,
            supportFragmentManager,
            baseForwardModel
        )
    }

    private fun handleRoomsResult(data: Intent?) {
        // Without a result intent nothing is forwarded; the user only sees a toast.
        if (data == null) {
            toast("没有已选择群聊，发送失败")
            return
        }

        // With no list in the result, the fallback is contactList, so the model gets an empty room
        // list.
        val roomIds = data.getStringArrayListExtra("EXTRA_RESULT_LIST") ?: contactList
        val baseForwardModel = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
        baseForwardModel.setRooms(roomIds)
        ForwardConfirmFragment.show(
            1,
            supportFragmentManager,
            baseForwardModel,
            null
        )
    }

    private fun handleContactsResult(data: Intent?) {
        if (data == null) {
            toast("没有已选择联系人，发送失败")
            return
        }
        // The fallback matches handleRoomsResult, but here the ids are set as contacts.
        val ids = data.getStringArrayListExtra("EXTRA_RESULT_LIST") ?: contactList
        val baseForwardModel =
            intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
        baseForwardModel.setContacts(ids)
        ForwardConfirmFragment.show(
            1,
            supportFragmentManager,
            baseForwardModel,
            null
        )
    }

    companion object {
        fun start(context: Context?, payload: BaseForwardModel) {
            // A null context makes this a no-op, with no error raised.
            if (context == null) return
            val intent = Intent(context, ForwardActivity::class.java)
            intent.putExtra("FORWARD_KEY_BASE_MODEL", payload)
            // A context that is not an Activity has no task to start the activity in, so it needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
