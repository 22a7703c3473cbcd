package com.syvonix.finochat.finocontacts.contact.contacts.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.adapter.ContactsAdapter
import com.syvonix.finochat.finocontacts.contact.contacts.group.ContactsCallback
import com.syvonix.finochat.model.contact.ContactGroupWrapper
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.utility.views.AnimatedExpandableListView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.jetbrains.anko.toast

/**
 * Contact picker. EXTRA_STATUS 513 picks one contact (business card); any other status picks
 * several. The picked ids and names come back in EXTRA_RESULT_LIST / EXTRA_RESULT_LIST_NAME; with
 * EXTRA_ROOM_ID the picked users are invited to that room instead.
 */
class SelectorActivity : BaseActivity(), ContactsCallback {

    private val status by lazy(LazyThreadSafetyMode.NONE) { intent.getIntExtra(EXTRA_STATUS, 0) }
    private val roomId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(EXTRA_ROOM_ID) }
    private val maxCount by lazy(LazyThreadSafetyMode.NONE) { intent.getIntExtra(EXTRA_MAX_COUNT, Int.MAX_VALUE) }
    /** Ids picked so far, in picking order; names line up by index. */
    private val selectedIds = ArrayList<String>()
    private val selectedNames = ArrayList<String>()
    /** Ids shown checked but not changeable (already members). */
    private val fixedIds = ArrayList<String>()
    private lateinit var confirm: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getStringArrayListExtra(EXTRA_USER_IDS)?.let { selectedIds.addAll(it) }
        intent.getStringArrayListExtra(EXTRA_USER_NAMES)?.let { selectedNames.addAll(it) }
        while (selectedNames.size < selectedIds.size) selectedNames.add("")
        if (!intent.getBooleanExtra(EXTRA_ENABLED, true)) fixedIds.addAll(selectedIds)
        roomId?.let { id ->
            ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(id)
                ?.state?.members?.mapTo(fixedIds) { it.userId }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_selector)
        initToolBar(R.id.toolbar, intent.getStringExtra(EXTRA_TITLE) ?: "选择联系人")
        confirm = findViewById(R.id.confirm)
        confirm.visibility = if (getCount() == 1) View.GONE else View.VISIBLE
        confirm.setOnClickListener { finishWithSelection() }
        updateConfirm()
        val listView = findViewById<AnimatedExpandableListView>(R.id.contact_list)
        val adapter = ContactsAdapter(this, getCount())
        listView.setAdapter(adapter)
        Observable.fromCallable {
            val friends = ContactGroupWrapper()
            friends.groupType = ContactGroupWrapper.GROUP_CONTACT
            friends.contacts = DatabaseHolder.INSTANCE.friends
            listOf(friends)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe({
                adapter.setData(it)
                listView.expandGroup(0)
            }, { it.printStackTrace() })
    }

    private fun updateConfirm() {
        confirm.text = getString(R.string.confirm_with_count, selectedIds.size)
    }

    private fun finishWithSelection() {
        val room = roomId
        if (room != null) {
            val toInvite = selectedIds.filter { !fixedIds.contains(it) }
            val session = ServiceLocator.getInstance().sessionManager.currentSession!!
            session.dataHandler.getRoom(room).invite(toInvite, object : SimpleApiCallback<Void>() {
                override fun onSuccess(info: Void?) {
                    setResult(Activity.RESULT_OK, resultIntent().putExtra("ROOM_ID", room))
                    finish()
                }
            })
            return
        }
        setResult(Activity.RESULT_OK, resultIntent())
        finish()
    }

    private fun resultIntent(): Intent = Intent()
        .putStringArrayListExtra(EXTRA_RESULT_LIST, selectedIds)
        .putStringArrayListExtra(EXTRA_RESULT_LIST_NAME, selectedNames)

    override fun setFragmentManager(fragmentManager: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragmentManager)
            .addToBackStack(null)
            .commit()
        findViewById<View>(R.id.container).visibility = View.VISIBLE
    }

    override fun isEnabled(): Boolean = intent.getBooleanExtra(EXTRA_SELF_SELECTABLE, false)

    override fun getTags(): List<String> = fixedIds

    override fun getNames(): List<String> = selectedIds

    override fun isExpanded(): Boolean = intent.getBooleanExtra(EXTRA_STRANGER_SELECTABLE, true)

    /** Unchecked: drops the id. */
    override fun setTitle(title: String) {
        val index = selectedIds.indexOf(title)
        if (index >= 0) {
            selectedIds.removeAt(index)
            selectedNames.removeAt(index)
        }
        updateConfirm()
    }

    override fun getCount(): Int = if (status == STATUS_BUSINESS_CARD) 1 else 2

    /** Checked (or picked in single mode): adds the id. */
    override fun setTitles(atTitle: String, directTitle: String) {
        if (getCount() == 1) {
            selectedIds.clear()
            selectedNames.clear()
            selectedIds.add(atTitle)
            selectedNames.add(directTitle)
            finishWithSelection()
            return
        }
        if (selectedIds.count { !fixedIds.contains(it) } >= maxCount) {
            toast("人数超过限制")
            return
        }
        if (!selectedIds.contains(atTitle)) {
            selectedIds.add(atTitle)
            selectedNames.add(directTitle)
        }
        updateConfirm()
    }

    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_STATUS = "EXTRA_STATUS"
        const val EXTRA_STRANGER_SELECTABLE = "EXTRA_STRANGER_SELECTABLE"
        const val EXTRA_SELF_SELECTABLE = "EXTRA_SELF_SELECTABLE"
        const val EXTRA_ENABLED = "EXTRA_ENABLED"
        const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"
        const val EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT"
        const val EXTRA_USER_IDS = "EXTRA_USER_IDS"
        const val EXTRA_USER_NAMES = "EXTRA_USER_NAMES"
        const val EXTRA_RESULT_LIST = "EXTRA_RESULT_LIST"
        const val EXTRA_RESULT_LIST_NAME = "EXTRA_RESULT_LIST_NAME"
        const val STATUS_BUSINESS_CARD = 513

        @JvmStatic
        @JvmOverloads
        fun startForRoom(activity: Activity, roomId: String, selectable: Boolean, maxSelectCount: Int?, requestCode: Int = -1) {
            activity.startActivityForResult(Intent(activity, SelectorActivity::class.java)
                .putExtra(EXTRA_ROOM_ID, roomId)
                .putExtra(EXTRA_STRANGER_SELECTABLE, selectable)
                .putExtra(EXTRA_MAX_COUNT, maxSelectCount ?: Int.MAX_VALUE), requestCode)
        }

        @JvmStatic
        fun startForAddingMembersWithOptions(activity: Activity, userIds: ArrayList<String>, names: ArrayList<String>,
                                             selectable: Boolean, enabled: Boolean, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SelectorActivity::class.java)
                .putStringArrayListExtra(EXTRA_USER_IDS, userIds)
                .putStringArrayListExtra(EXTRA_USER_NAMES, names)
                .putExtra(EXTRA_STRANGER_SELECTABLE, selectable)
                .putExtra(EXTRA_ENABLED, enabled), requestCode)
        }

        @JvmStatic
        fun startForAddingMembers(activity: Activity, userIds: ArrayList<String>, names: ArrayList<String>,
                                  selectable: Boolean, requestCode: Int) {
            startForAddingMembersWithOptions(activity, userIds, names, selectable, true, requestCode)
        }

        @JvmStatic
        fun startForAddingMembersInRoom(context: Context, roomId: String) {
            context.startActivity(Intent(context, SelectorActivity::class.java).putExtra(EXTRA_ROOM_ID, roomId))
        }

        @JvmStatic
        fun startForAddingToRoom(context: Context, roomId: String) {
            context.startActivity(Intent(context, SelectorActivity::class.java).putExtra(EXTRA_ROOM_ID, roomId))
        }

        @JvmStatic
        fun startForSelection(context: Context) {
            context.startActivity(Intent(context, SelectorActivity::class.java))
        }
    }
}
