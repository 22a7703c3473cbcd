/*
 * Lets the user create a contact tag or edit an existing one, using a name field and a list of
 * members sorted alphabetically beside a letter sidebar. A caller starts it through startCreate or
 * startEdit. These set the mode that onCreate reads, and the "complete" menu item later uses that
 * mode to pick createTag or updateTag. Every change to the member list goes through the wrappers
 * setter, whether the list is loaded from the launch intent, returned by SelectorActivity or
 * changed by deleting a row. The setter refreshes the sidebar, sorts, hands the list to the
 * adapter and rebinds the sidebar touch handler. Saving sends the tag to the contact API and sets
 * a result only on a 2xx response.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.createContactApi
import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity
import com.syvonix.finochat.finocontacts.contact.tags.manager.adapter.TagsManagerAdapter
import com.syvonix.finochat.finocontacts.contact.tags.manager.holder.FriendWrapper
import com.syvonix.finochat.finocontacts.contact.tags.manager.holder.TagItemHolder
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagItemPlaceholder
import com.syvonix.finochat.model.tags.BaseTag
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.tools.SideBar
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.setVisible
import com.syvonix.utility.views.ClearableEditText

import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable

import org.jetbrains.anko.toast
import retrofit2.Response

/**
 * 创建、编辑标签
 */
class TagManagerActivity: BaseActivity(), TagItemHolder.OnTagDeleteListener {
    /**
     * Read lazily because the extra exists only when the screen is launched through startEdit. On
     * edit paths (onCreate's edit branch and updateTag) this holds the tag's name from when the
     * screen opened, trimmed.
     */
    private val tagNameLazy: Lazy<String> = lazy {
        intent.getStringExtra(EXTRA_TAG_NAME).trim()
    }
    private val tagName by tagNameLazy

    /**
     * Lazy so the adapter is built on first use, after the activity exists; it receives this
     * activity, which implements the tag-delete callback.
     */
    private val adapterLazy: Lazy<TagsManagerAdapter> = lazy { TagsManagerAdapter(this) }
    private val adapter by adapterLazy

    /**
     * Set by any member deletion or selection result; updateTag checks it, along with a changed
     * name, to decide whether a server call is needed.
     */
    private var membersChanged = false

    /**
     * Stays -1 until onCreate copies the launch mode; a missing extra yields 0, which matches
     * neither mode, so "complete" then does nothing.
     */
    private var mode = -1

    /**
     * Assigning this list is the only way the screen refreshes its members, so an in-place edit
     * must be followed by a reassignment, as onTagDelete does.
     */
    private var wrappers: ArrayList<FriendWrapper> = ArrayList()
        set(value) {
            field = value

            // Runs before sorting because updateSideBar rewrites any sort letter outside A–Z to
            // "#", and the comparator must see the rewritten values. Example: letters Z, 3, A
            // become Z, #, A and then sort to A, Z, #.
            updateSideBar(field)

            // The comparator checks the right side too, so "@" sorts first and "#" sorts last;
            // equal letters compare as equal.
            field.sortWith( Comparator { left, right ->
                if (left.sortLetter == right.sortLetter) {
                    0
                } else if (left.sortLetter == "@" || right.sortLetter == "#") {
                    -1
                } else if (left.sortLetter == "#" || right.sortLetter == "@") {
                    1
                } else {
                    left.sortLetter.compareTo(right.sortLetter)
                }
            } )

            adapter.setItems(field)

            // Registered again after every assignment; the listener asks the adapter for positions
            // only at touch time.
            setupSideBarListener()
        }

    companion object Launcher {
        private const val EXTRA_MODE = "EXTRA_MODE"
        private const val EXTRA_TAG_NAME = "EXTRA_TAG_NAME"
        private const val EXTRA_MEMBERS_LIST = "EXTRA_MEMBERS_LIST"

        const val MODE_CREATE = 1
        const val MODE_EDIT = 2

        const val REQ_SELECT = 0x1012

        /**
         * Starts in create mode with no name or members; the outcome reaches the caller's
         * onActivityResult under the given requestCode.
         */
        fun startCreate(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, TagManagerActivity::class.java).putExtra(EXTRA_MODE, MODE_CREATE)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Starts nothing when users is null or empty, so an edit screen always opens with at least
         * one member; the list travels as parcelables and is read back in loadMembers.
         */
        fun startEdit(activity: Activity, tagName: String, users: ArrayList<TagUser>?, requestCode: Int) {
            if (users == null || users.isEmpty()) return
            val intent = Intent(activity, TagManagerActivity::class.java)
                    .putExtra(EXTRA_MODE, MODE_EDIT)
                    .putExtra(EXTRA_TAG_NAME, tagName)
                    .putParcelableArrayListExtra(EXTRA_MEMBERS_LIST, users)
            activity.startActivityForResult(intent, requestCode)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.finocontacts_activity_tag_manager)

        val sidebar = findViewById<SideBar>(R.id.sidebar)
        sidebar.setTextView(findViewById<TextView>(R.id.tv_dialog))

        // Returning true for Enter consumes that key so it never reaches the field's own handling;
        // every other key returns false and proceeds normally.
        findViewById<ClearableEditText>(R.id.tagName).setOnKeyListener { v, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_ENTER
        }

        mode = intent.getIntExtra(EXTRA_MODE, 0)

        when (mode) {
            MODE_CREATE -> {
                initToolBar(R.id.toolbar, "新建标签")
            }
            MODE_EDIT -> {
                initToolBar(R.id.toolbar, "编辑标签")
                findViewById<ClearableEditText>(R.id.tagName).setText(tagName)
                findViewById<ClearableEditText>(R.id.tagName).setSelection(tagName.length)

                // Members load asynchronously; the list stays empty until loadMembers delivers its
                // result on the main thread.
                loadMembers()
            }
            else -> {}
        }

        val rvMembers = findViewById<RecyclerView>(R.id.roomMembers)
        rvMembers.setLayoutManager(LinearLayoutManager(this))
        rvMembers.setAdapter(adapter)

        val llAddMembers = findViewById<LinearLayout>(R.id.addMembers)
        llAddMembers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only members with an id are passed, so the id list and the remark list keep the
                // same length and pair up by index; a missing remark is sent as an empty string.
                val members = wrappers.filter { it.user.toFcid != null }
                SelectorActivity.startForAddingMembers(this@TagManagerActivity, ArrayList(members.mapNotNull { it.user.toFcid }), ArrayList(members.map { it.user.remark.orEmpty() }), true, REQ_SELECT)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Always returns true, so every item counts as handled here; "complete" dispatches on mode and
     * does nothing for any other mode value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        if (item.itemId == R.id.complete) {
            invalidateOptionsMenu()

            when (mode) {
                MODE_CREATE -> createTag()
                MODE_EDIT -> updateTag()
            }
        }
        return true
    }

    private fun updateWrappers(wrappers: ArrayList<FriendWrapper>) {
        this.wrappers = wrappers
    }

    /**
     * A null or empty list hides the sidebar; otherwise the letters are rebuilt from scratch in
     * list order, adding one per member.
     */
    private fun updateSideBar(wrappers: List<FriendWrapper>?) {
        val sidebar = findViewById<SideBar>(R.id.sidebar)
        if (wrappers == null || wrappers.isEmpty()) {
            sidebar.setVisible(false)
        } else {
            sidebar.clearLetters()
            wrappers.forEach {
                val regex = Regex("[A-Z]")
                val sl = it.sortLetter
                if (sl.matches(regex)) {
                    sidebar.addLetter(sl)
                } else {
                    // Mutates the wrapper itself, so the later sort and the adapter both see "#"
                    // for any letter outside A–Z, such as a digit or a lowercase letter.
                    it.sortLetter = "#"
                    sidebar.addLetter("#")
                }
            }
            sidebar.setVisible(true)
        }
    }

    /**
     * Checks run in order: an empty name shows one prompt, an empty member list shows another, and
     * only then is the request sent; tag holds the prompt shown at the end.
     */
    private fun createTag() {
        var tag: String? = null

        val tagName = findViewById<ClearableEditText>(R.id.tagName).text.toString().trim()
        if (tagName.isEmpty()) {
            tag = "请输入标签名"
        } else if (wrappers.isNotEmpty()) {
            val toFcids = wrappers.mapNotNull { it.user.toFcid }.toMutableList()
            // Throws if there is no current session; the ids come only from members whose toFcid
            // is non-null.
            val tagUserId = ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
            // For a new tag the typed name goes in the third argument, unlike updateTag, which
            // puts the launch-time name there.
            val baseTag = BaseTag(tagUserId, toFcids, tagName, "")

            createContactApi().addCustomTag(baseTag).bindToLifecycle(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Response<Void>> { response ->
                        val code = response.code()
                        // Codes 400, 403 and 500 each get a long toast and keep the screen open;
                        // any other code counts as success only within 200..299, where the caller
                        // receives RESULT_OK.
                        when(code) {
                            400 -> {
                                Toast.makeText(this, "错误请求", Toast.LENGTH_LONG).show()
                            }
                            403 -> {
                                Toast.makeText(this, "已有相同名称标签", Toast.LENGTH_LONG).show()
                            }
                            500 -> {
                                Toast.makeText(this, "服务器内部异常", Toast.LENGTH_LONG).show()
                            }
                            else -> {
                                if (response.code() in 200..299) {
                                    toast("创建成功")
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                } else {
                                    toast("未知状态码${response.code()}")
                                }
                            }
                        }
                    }, Consumer<Throwable> {
                        toast("创建失败")
                    })

            // Skips the final toast, which only reports the validation prompts.
            return
        } else {
            tag = "请选择标签成员"
        }

        toast(tag)
    }

    private fun updateTag() {
        val tagName = findViewById<ClearableEditText>(R.id.tagName).text.toString().trim()
        if (tagName.isEmpty()) {
            toast("标签名称不能为空")
        } else if (tagName != this.tagName || membersChanged) {
            val toFcids = wrappers.mapNotNull { it.user.toFcid }.toMutableList()
            val tagUserId = ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
            // The launch-time name goes third and the typed name fourth; a 404 response below is
            // reported as the old tag not existing.
            val tag = BaseTag(tagUserId, toFcids, this.tagName, tagName)

            createContactApi().editCustomTag(tag).bindToLifecycle(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Response<Void>> { response ->
                        val code = response.code()
                        when(code) {
                            400 -> {
                                Toast.makeText(this, "错误请求", Toast.LENGTH_LONG).show()
                            }
                            403 -> {
                                Toast.makeText(this, "已有相同名称标签", Toast.LENGTH_LONG).show()
                            }
                            404 -> {
                                Toast.makeText(this, "不存在此旧标签", Toast.LENGTH_LONG).show()
                            }
                            500 -> {
                                Toast.makeText(this, "服务器内部异常", Toast.LENGTH_LONG).show()
                            }
                            else -> {
                                if (response.code() in 200..299) {
                                    // Posted before finishing so RxBus subscribers hear of the
                                    // change; the caller also gets the old name, the new name and
                                    // the current members in the result intent.
                                    RxBus.instance.post(TagItemPlaceholder())

                                    val users = ArrayList<TagUser>()
                                    wrappers.forEach {
                                        users.add(it.user)
                                    }

                                    toast("修改成功")
                                    setResult(Activity.RESULT_OK, Intent()
                                            .putExtra("OLD_TAG_NAME", this.tagName)
                                            .putExtra("NEW_TAG_NAME", tagName)
                                            .putParcelableArrayListExtra("NEW_USER_LIST", users))
                                    finish()
                                } else {
                                    toast("未知状态码${response.code()}")
                                }
                            }
                        }
                    }, Consumer<Throwable> {
                        toast("修改失败")
                    })
        } else {
            toast("修改成功")
            finish()
        }
    }

    /**
     * Wraps each parcelable TagUser in a FriendWrapper off the main thread, then hands the
     * collected list to updateWrappers on the main thread. A failure is only logged and leaves the
     * list empty.
     */
    private fun loadMembers() {
        Observable.fromIterable(intent.getParcelableArrayListExtra<TagUser>(EXTRA_MEMBERS_LIST))
                .compose(bindToLifecycle())
                .map { FriendWrapper(it) }
                .toList()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<FriendWrapper>> { wrappers ->
                    updateWrappers(wrappers as ArrayList<FriendWrapper>)
                }, Consumer<Throwable> {
                    AppLogger.logError("NewTagsManagerActivity", it.message ?: "")
                })
    }

    private fun setupSideBarListener() {
        val sidebar = findViewById<SideBar>(R.id.sidebar)
        sidebar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?) {
                // Looks up the character code of the touched letter's first character, for example
                // 'A' gives 65. A result of -1 means the adapter has no matching section, and the
                // list does not scroll.
                val pos = adapter.indexOfSection(s!![0].toInt())
                if (pos > -1) {
                    // Offset 0 places the first row of the section at the top of the visible list.
                    val recyclerView = findViewById<RecyclerView>(R.id.roomMembers)
                    (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pos, 0)
                }
            }
        })
    }

    /**
     * Removes the wrapper from the current list and then reassigns the list, because only the
     * setter refreshes the sidebar, order and adapter; membersChanged makes updateTag send the
     * change.
     */
    override fun onTagDelete(wrapper: FriendWrapper) {
        membersChanged = true
        wrappers.remove(wrapper)
        updateWrappers(wrappers)
    }

    /**
     * Handles only a successful REQ_SELECT result that carries data. The id and name lists are
     * paired by index, and the list built from them replaces the current members entirely.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == REQ_SELECT) {
            membersChanged = true
            val list = data.getStringArrayListExtra("EXTRA_RESULT_LIST")
            val listName = data.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME")

            // If the name list is shorter than the id list, the index lookup fails inside map and
            // the error consumer only logs it. The members then stay unchanged, though
            // membersChanged is already true.
            Observable.fromIterable(list.withIndex())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.computation())
                    .map { FriendWrapper(TagUser(it.value, listName[it.index])) }
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<List<FriendWrapper>> { wrappers ->
                        updateWrappers(wrappers as ArrayList<FriendWrapper>)
                    }, Consumer<Throwable> {
                        AppLogger.logError("NewTagsManagerActivity", it.message ?: "")
                    })
        }
    }
}
