/*
 * Lets the user limit who can read an item: either no limit, or a set of users drawn from tags,
 * contacts and group chats. onCreate first restores any earlier ReadRangeSync passed under
 * ARG_SYNC. Click listeners then open the three selectors for a result, and onActivityResult
 * stores each selection and refreshes its label through the setX helpers. The noLimit flag,
 * changed only through setNoLimit, decides what the complete action posts on the EventBus before
 * the screen finishes: an empty ReadRangeSync, or one built from tagSelector, contactUserIds and
 * chatMembers.
 */
package com.syvonix.finochat.netdisk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.space.ReadRangeSync
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.select.chat.ChatsActivity
import com.syvonix.finochat.netdisk.select.chat.model.SelectedIdsAndNames
import com.syvonix.finochat.netdisk.select.chat.model.SelectedMembers
import com.syvonix.finochat.netdisk.tagselector.TagUserMap
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.removeRedundantSymbol
import com.syvonix.finochat.util.setVisible
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fc_activity_file_read_range.*
import org.greenrobot.eventbus.EventBus

/**
 * The Disposables returned by subscribe are dropped; each stream is tied to the Activity lifecycle
 * through bindToLifecycle instead.
 */
@SuppressLint("CheckResult")
class ReadRangeActivity : BaseActivity() {

    /**
     * Maps a tag name to user ids. It is null until restored from the intent or returned by the
     * tag selector, and it is read on completion.
     */
    private var tagSelector: TagUserMap? = null
    /**
     * Maps a room id to its selected ids and names. It is handed to ChatsActivity each time that
     * selector opens.
     */
    private var chatMembers: SelectedMembers? = null

    /**
     * Lazy, so the drawable is loaded on first use, after the Activity is attached, rather than
     * during construction.
     */
    private val arrowClose by lazy { ContextCompat.getDrawable(this, R.drawable.arrow_close) }
    private val arrowOpen by lazy { ContextCompat.getDrawable(this, R.drawable.arrow_open) }

    private var contactNames = ArrayList<String>()

    /**
     * Replaces contactNames and shows at most the first 8 of them in fromContactsName, separated
     * by "、".
     */
    private fun setContactNames(names: ArrayList<String>) {
        contactNames = names
        Observable.fromIterable(names)
            .compose(bindToLifecycle<String>())
            .take(8L)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // For ["Ann","Bo"] the text reads "Ann、Bo、" until the completion step below.
                fromContactsName.append("$it、")
            }, {
                AppLogger.logError(TAG, it.message ?: "")
            }, {
                fromContactsName.removeRedundantSymbol("、")
                // Visibility follows the whole list, not just the up to 8 names shown.
                fromContactsName.setVisible(contactNames.isNotEmpty())
            }, {
                // This onSubscribe callback clears old text before any name is appended.
                fromContactsName.text = ""
            })
    }

    /**
     * Starts true, so the screen begins in the unrestricted state until a restore or a click
     * changes it.
     */
    private var noLimit = true

    private fun setNoLimit(value: Boolean) {
        // An unchanged value returns early, so repeated clicks don't reset the views.
        if (noLimit == value) return
        noLimit = value
        if (value) {
            readableIndicator.setImageDrawable(arrowClose)
            noLimitImg.visibility = View.VISIBLE
            readableImg.visibility = View.INVISIBLE
            typeContainer.setVisible(false)
        } else {
            readableIndicator.setImageDrawable(arrowOpen)
            noLimitImg.visibility = View.INVISIBLE
            readableImg.visibility = View.VISIBLE
            typeContainer.setVisible(true)
        }
    }

    private var tagUserIds = ArrayList<String>()
    private var contactUserIds = ArrayList<String>()
    /**
     * Stores the ids and labels at most 6 of them by their friend remark.
     */
    private fun setTagUserIds(ids: ArrayList<String>) {
        tagUserIds = ids
        fromTagsName.text = ""

        Observable.fromIterable(ids)
            .compose(bindToLifecycle<String>())
            .subscribeOn(Schedulers.io())
            .take(6L)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Runs on the main thread because of observeOn, with one database load per id. An
                // unknown id or an empty remark adds nothing but still counts toward the 6 taken.
                val remark = DatabaseHolder.INSTANCE.daoSession.friendDao.load(it)?.remark ?: ""
                if (remark.isNotEmpty()) {
                    fromTagsName.append("$remark、")
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    AppLogger.logError(TAG, e.message ?: "")
                }
            }, Action {
                fromTagsName.removeRedundantSymbol("、")
                // Shown whenever ids is non-empty, even if no remark was appended.
                fromTagsName.setVisible(tagUserIds.isNotEmpty())
            })
    }

    /**
     * From GROUPS_SELECTING this receives member names rather than ids.
     */
    private var groupUserIds = ArrayList<String>()
    private fun setGroupUserIds(ids: ArrayList<String>) {
        groupUserIds = ids
        fromGroupName.text = ""

        // Blank and repeated entries are dropped before the 6 are taken. For example,
        // ["A","","A","B"] labels as "A、B".
        Observable.fromIterable(ids)
            .compose(bindToLifecycle<String>())
            .subscribeOn(Schedulers.io())
            .filter { it.isNotEmpty() }
            .distinct()
            .take(6L)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                fromGroupName.append("$it、")
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    AppLogger.logError(TAG, e.message ?: "")
                }
            }, Action {
                fromGroupName.removeRedundantSymbol("、")
                fromGroupName.setVisible(groupUserIds.isNotEmpty())
            })
    }

    private fun restoreFromIntent() {
        // Without the extra, every field keeps its default and the range stays unlimited.
        if (!intent.hasExtra(ARG_SYNC)) return

        intent.getParcelableExtra<ReadRangeSync>(ARG_SYNC)?.let { sync ->
            tagSelector = TagUserMap(sync.info?.tag?.tag_info)
            // A non-empty stored label marks the range as limited and is shown as-is, not rebuilt
            // from tag_info.
            sync.info?.tag?.display_name?.takeIf { it.isNotEmpty() }?.let {
                setNoLimit(false)

                fromTagsName.text = it
                fromTagsName.setVisible(true)
            }

            // Rebuilds the chat selection from group_info, which maps a room id to member ids.
            chatMembers = SelectedMembers(HashMap<String, SelectedIdsAndNames>().also { map ->
                sync.info?.group?.group_info?.forEach { (roomId, fcids) ->
                    val userIds = ArrayList<String>()
                    userIds.addAll(fcids)
                    val roomMemberNames = ArrayList<String>()
                    // The !! assumes a current session and throws without one. If the room isn't
                    // found, names stays empty while ids are kept, so the two lists can differ in
                    // length.
                    val room = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(roomId)
                    if (room != null) {
                        userIds.forEach {
                            val name = room.getMember(it)?.getName(ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler) ?: ""
                            roomMemberNames.add(name)
                        }
                    }
                    map[roomId] = SelectedIdsAndNames(userIds, roomMemberNames)
                }
            }).apply {
                sync.info?.group?.display_name?.takeIf { it.isNotBlank() }?.let { name ->
                    setNoLimit(false)

                    fromGroupName.text = name
                    fromGroupName.setVisible(true)
                }
            }

            // contact_info holds the user ids at index 0 and their names at index 1
            val contactUserIds = sync.info?.contact?.contact_info?.takeIf { it.isNotEmpty() }?.get(0) ?: emptyList()
            // Names are read only when contact_info has exactly two entries; otherwise the names
            // list is empty.
            val contactUserNames = sync.info?.contact?.contact_info?.takeIf { it.isNotEmpty() && it.size == 2 }?.get(1) ?: emptyList()
            // A names list shorter than the ids throws on the first missing index; the error is
            // logged and the pairs added before it remain. For example, ids [a,b] with names [x]
            // leave contactNames as ["a+x"].
            try {
                contactUserIds.forEachIndexed { index, userId ->
                    val userName = contactUserNames[index]
                    contactNames.add("$userId+$userName")
                }
            } catch (e: Exception) {
                AppLogger.logError(TAG, "userIds:$contactUserIds\nnames:$contactUserNames")
            }
            // Runs after the try, so the ids are kept even when pairing failed.
            this.contactUserIds.addAll(contactUserIds)
            // The label comes from display_name. setContactNames isn't called here, so the
            // "id+name" entries are never displayed.
            sync.info?.contact?.display_name?.takeIf { it.isNotBlank() }?.let { name ->
                setNoLimit(false)

                fromContactsName.text = name
                fromContactsName.setVisible(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before restoreFromIntent, which writes to its views.
        setContentView(R.layout.fc_activity_file_read_range)
        initToolBar(toolbar)

        restoreFromIntent()
        bindClickListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Back in the toolbar behaves like the system back button.
            android.R.id.home -> onBackPressed()
            R.id.complete -> {
                // An empty id list stands for an unrestricted range.
                if (noLimit) EventBus.getDefault().post(ReadRangeSync(ArrayList()))
                else {
                    // The HashSet merges the ids from all three sources, so a user selected twice
                    // appears once, in no set order.
                    val sync = HashSet<String>().let { hashSet ->
                        hashSet.addAll(contactUserIds)

                        tagSelector?.map?.values?.forEach { ids ->
                            hashSet.addAll(ids)
                        }

                        chatMembers?.map?.values?.forEach { selectedIdsAndNames ->
                            hashSet.addAll(selectedIdsAndNames.ids)
                        }

                        ReadRangeSync(ArrayList(hashSet))
                    }.also {
                        // The tag section is filled only when a tag selection exists. Every write
                        // goes through ?., so it is skipped if info or the section is null.
                        tagSelector?.map?.let { map ->
                            val userIdsFromMap = ArrayList<String>()
                            map.values.forEach { ids ->
                                userIdsFromMap.addAll(ids)
                            }
                            it.info?.tag?.tag_info = map
                            it.info?.tag?.userId = userIdsFromMap

                            it.info?.tag?.display_name = fromTagsName.text.toString()
                        }

                        // One name per contact id, with "" for ids not in friendDao. Index 1
                        // therefore matches index 0 in length, which is what restoreFromIntent
                        // pairs by index.
                        val names = ArrayList<String>()
                        contactUserIds.map {
                            DatabaseHolder.INSTANCE.daoSession.friendDao.load(it)
                        }.forEach { friend ->
                            names.add(if (friend != null) friend.remark else "")
                        }
                        // Display names are copied from the labels as currently shown, so a later
                        // restore shows the same text.
                        it.info?.contact?.display_name = fromContactsName.text.toString()
                        it.info?.contact?.contact_info = ArrayList<ArrayList<String>>(2).also {
                            it.add(contactUserIds)
                            it.add(names)
                        }

                        // group_info keeps the per-room ids so ChatsActivity can be given the
                        // rooms again on a later edit, while userId holds them flattened.
                        val map = HashMap<String, ArrayList<String>>()
                        val userIds = ArrayList<String>()
                        chatMembers?.map?.forEach { (k, v) ->
                            map[k] = v.ids
                            userIds.addAll(v.ids)
                        }
                        it.info?.group?.display_name = fromGroupName.text.toString()
                        it.info?.group?.group_info = map
                        it.info?.group?.userId = userIds
                    }

                    EventBus.getDefault().post(sync)
                }

                // Finishes after either branch posts, and also when the posted list is empty.
                finish()

            }
        }
        // Returns true for every item, including unhandled ones.
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled selector or a missing Intent leaves the current selection untouched.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            TAGS_SELECTING -> {
                val tags = data.getParcelableArrayListExtra<TagUser>("EXTRA_TAGS_FOR_RESULT")
                val tagResults = data.getSerializableExtra("EXTRA_TAGS_FOR_RESULT_TAG_RESULTS_RAW") as HashSet<TagResult>
                // Built from the raw TagResult set and stored per tag for the posted tag_info.
                val map = HashMap<String, ArrayList<String>>()

                tagResults.forEach { tagResult ->
                    val tag = tagResult.tag
                    val users = tagResult.result
                    // Skip any tag that has no users
                    if (tag == null || tag.isEmpty() || users == null || users.isEmpty()) return@forEach

                    val userIds = ArrayList<String>().also {
                        // Users whose toFcid is null are dropped.
                        it.addAll(users.mapNotNull { it.toFcid })
                    }
                    map[tag] = userIds
                }

                // Replaces the whole previous tag selection, not merges with it.
                tagSelector = TagUserMap(map)

                // With no TagUser list the label is not refreshed, although tagSelector was
                // already replaced.
                if (tags != null && tags.isNotEmpty()) {
                    val ids = ArrayList<String>()
                    // RxJava's map rejects a null result, so a null toFcid ends the stream with a
                    // logged error and setTagUserIds is not called.
                    Observable.fromIterable(tags)
                        .bindToLifecycle(this)
                        .map { it.toFcid }
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            ids.add(it!!)
                        }, {
                            AppLogger.logError(TAG, it.localizedMessage)
                        }, {
                            setTagUserIds(ids)
                        })
                }
            }
            CONTACTS_SELECTING -> {
                // The ids and names are replaced only when their extras are present.
                data.getStringArrayListExtra("EXTRA_RESULT_LIST")?.let { ids ->
                    contactUserIds = ids
                }
                data.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME")?.let { names ->
                    setContactNames(names)
                }
            }
            GROUPS_SELECTING -> {
                val model = data.getParcelableExtra<SelectedMembers>("EXTRA_RESULT_CHAT_MEMBERS_MODEL")
                // Replaced even when empty; in that case the label is left as it was.
                chatMembers = model
                model.map.takeIf { it.isNotEmpty() }?.let { map ->
                    val ids = ArrayList<String>()
                    // Collects the names of each room in key order, stopping at the first key
                    // whose entry is null.
                    map.keys.takeWhile { ids.size <= 8 && map[it] != null }
                        .forEach {
                            ids.addAll(map[it]?.names!!)
                        }

                    // Only names are passed, for the label; ids stay in chatMembers.
                    setGroupUserIds(ids)
                }
            }
        }
    }

    private fun bindClickListeners() {
        // Each listener is bound to the lifecycle, so its clicks stop when the Activity is
        // destroyed.
        RxView.clicks(noLimitContainer).compose(bindToLifecycle<Any>()).subscribe {
            setNoLimit(true)
        }
        RxView.clicks(readableContainer).compose(bindToLifecycle<Any>()).subscribe {
            setNoLimit(false)
        }
        RxView.clicks(fromTags).compose(bindToLifecycle<Any>()).subscribe {
            // The result returns under TAGS_SELECTING, with the extras read in onActivityResult.
            ARouter.getInstance().build("/finocontacts/tagsTypesActivity")
                .withInt("START_TYPE", 2)
                .withBoolean("TYPE_SECURITY_WALL_SELECTING", true)
                .navigation(this, TAGS_SELECTING)
        }
        RxView.clicks(fromContacts).compose(bindToLifecycle<Any>()).subscribe {
            // The current contactUserIds are passed to the selector.
            ARouter.getInstance().navigation(SelectorService::class.java).selectForResult(
                this,
                contactUserIds,
                contactUserIds,
                CONTACTS_SELECTING,
                false
            )
        }
        RxView.clicks(fromGroup).compose(bindToLifecycle<Any>()).subscribe {
            // Passes the current chatMembers, which may be null before any selection.
            ChatsActivity.start(this, chatMembers, GROUPS_SELECTING)
        }
    }

    companion object {
        /**
         * The request codes differ so onActivityResult can route each result. ARG_SYNC is the
         * extra key callers use to pass a ReadRangeSync.
         */
        private const val TAG = "ReadRangeActivity"
        const val ARG_SYNC = "ARG_SYNC"

        private const val TAGS_SELECTING = 768
        private const val CONTACTS_SELECTING = 256
        private const val GROUPS_SELECTING = 512
    }
}
