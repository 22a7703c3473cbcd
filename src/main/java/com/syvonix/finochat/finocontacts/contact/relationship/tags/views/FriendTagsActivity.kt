/*
 * Lets the user edit the set of tags attached to one contact and send the result back to the
 * calling screen. On creation it builds the search list, the input field and the grid of all
 * custom tags, then loads the contact's current tags. Once that load completes, it loads all
 * custom tags and marks the ones already chosen. The tagViews map, keyed by trimmed tag text,
 * holds the chosen set, and both the chip row and the all-tags grid are kept in step with it. On
 * submit, the map keys plus any pending input are sent to the server, and on HTTP 200 they are
 * returned through setResult.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.tags.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.contactsApi
import com.syvonix.finochat.finocontacts.contact.api.searchStaff
import com.syvonix.finochat.finocontacts.contact.api.getTagsFromFriend
import com.syvonix.finochat.finocontacts.contact.api.getAllCustTags
import com.syvonix.finochat.finocontacts.contact.api.setTagsToFriend
import com.syvonix.finochat.finocontacts.contact.relationship.tags.search.ItemClickListener
import com.syvonix.finochat.finocontacts.contact.relationship.tags.search.SearchTagsAdapter
import com.syvonix.finochat.model.tags.FriendTags
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.util.observableWithLoading
import com.syvonix.finochat.util.matchedSubstring
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.utility.utils.ClipboardUtils
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.LoadingDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.finocontacts_activity_friend_tags.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.util.Log
import java.util.concurrent.TimeUnit

/**
 * Also serves as the ItemClickListener for SearchTagsAdapter, so tapping a suggestion arrives in
 * onItemClick.
 */
internal class FriendTagsActivity : BaseActivity(), ItemClickListener {

    /**
     * Read lazily from the extra that start() puts on the intent; it is null if the activity was
     * launched some other way.
     */
    private val toFcid by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("EXTRA_USER_ID")
    }
    private val mSearchAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SearchTagsAdapter(this)
    }
    /**
     * Resolved from a theme attribute in onCreate and used for chip text and selected grid items;
     * it stays 0 until then.
     */
    private var normalColor = 0
    /**
     * Inflated in initEditText but not attached to flowLayout until the contact's tags have
     * finished loading.
     */
    private lateinit var mEditText: EditText
    private lateinit var tagAdapter: TagAdapter<CharSequence>
    /**
     * Chosen tags keyed by trimmed text, each mapped to its chip in flowLayout. The keys are
     * exactly what submitTags sends, in HashMap order rather than display order.
     */
    private val tagViews = hashMapOf<String, TextView>()
    /**
     * Backs tagAdapter and is filled only after getAllCustTags succeeds with a non-empty list.
     */
    private val mAllTags = arrayListOf<CharSequence>()
    private var tagsModified = false

    // ------------ Life cycles ------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_friend_tags)
        initToolBar(R.id.toolbar, null)
        normalColor = attrColor(R.attr.TP_color_normal)

        // setupAllTagsLayout must run before loadFriendTags, because addTagView calls
        // refreshSelectedTags, which touches the lateinit tagAdapter.
        initSearchResult()
        initEditText()
        setupAllTagsLayout()
        loadFriendTags()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Routes the toolbar home button through onBackPressed so the unsaved-changes prompt
            // also applies there.
            android.R.id.home -> onBackPressed()
            R.id.complete -> submitTags()
        }

        return true
    }

    override fun onBackPressed() {
        // Changes count as unsaved when a tag was added or removed, or when text is still in the
        // field. Confirming submits the changes and cancelling discards them.
        if (tagsModified || !mEditText.text.isBlank()) {
            alert(Appcompat, "是否保存修改？") {
                positiveButton(R.string.confirm) { submitTags() }
                negativeButton(R.string.cancel) { finish() }
            }.show()
        } else {
            finish()
        }
    }

    // ------------ Init methods ------------

    @SuppressLint("ClickableViewAccessibility")
    private fun initEditText() {
        // The field is inflated with flowLayout as its parent only for layout params; attachToRoot
        // is false so it can be added later.
        mEditText = layoutInflater.inflate(R.layout.fc_item_friend_tag_add_new, flowLayout, false) as EditText
        mEditText.setOnEditorActionListener { _, actionId, _ ->
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                addTagView(mEditText.text)
                resetEditText()
                scrollAndFocusEditText(200, false)
                tagsModified = true
                return@setOnEditorActionListener true
            }

            false
        }
        mEditText.setOnKeyListener { _, keyCode, event ->
            if (mEditText.text.isEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (flowLayout.childCount > 1) {
                        val lastTag = flowLayout.getChildAt(flowLayout.childCount - 2)
                        if (lastTag is TextView) {
                            lastTag.performClick()
                        }
                    }
                }
            }

            false
        }
        mEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Any edit clears a highlighted chip, so a pending delete does not survive typing.
                resetSelectedTagStyles()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each text change starts its own short stream, bound until DESTROY. Empty input
                // hides the suggestions; any other input filters mAllTags.
                Observable.just(s).debounce(150, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .bindUntilEvent(this@FriendTagsActivity, ActivityEvent.DESTROY)
                    .subscribe { input ->
                        if (input!!.isEmpty()) {
                            searchContainer.setVisible(false)
                        } else {
                            filterTags(input)
                        }
                    }
            }
        })
        // Touching the field also clears a highlighted chip. Returning false leaves normal touch
        // handling, such as cursor placement, in place.
        mEditText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                resetSelectedTagStyles()
            }
            false
        }
    }

    private fun initSearchResult() {
        searchResult.layoutManager = LinearLayoutManager(this)
        searchResult.adapter = mSearchAdapter
    }

    // ------------ Event handlers ------------

    private fun submitTags() {
        val tagInput = mEditText.text.toString()
        val input = tagInput.trim()
        // Copies the keys so the list sent and returned does not change if the map changes later.
        val tags = ArrayList(tagViews.keys)

        // Text still in the field is submitted as a tag without becoming a chip, unless it
        // duplicates an existing tag.
        if (input.isNotEmpty() && !tags.contains(input)) {
            tags.add(input)

            mEditText.setText("")
            tagsModified = true
        }

        // With nothing changed, the screen closes without a network call.
        if (!tagsModified) {
            finish()
            toast("标签没有修改")
            return
        }

        val loading = LoadingDialog(this, getString(R.string.confirming))

        // observableWithLoading calls back with true at the start and false at the end, which
        // shows and dismisses the dialog.
        contactsApi
            .setTagsToFriend(FriendTags(tags), toFcid)
            .bindToLifecycle(this)
            .observableIoMain()
            .observableWithLoading { loading.apply { if (it) show() else dismiss() } }
            .subscribe({
                // it.code() is the HTTP status. Only 200 sets RESULT_OK with the list under
                // EXTRA_NEW_TAGS_LIST and closes the screen; any other status keeps it open.
                when (it.code()) {
                    200 -> {
                        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_NEW_TAGS_LIST", tags))
                        finish()
                        toast("标签更新成功")
                    }
                    400 -> {
                        toast("标签更新失败：400")
                    }
                    else -> {
                        toast("更新失败，未知错误：${it.code()}")
                    }
                }
            }, {
                // Transport errors also keep the screen open, so the user can retry.
                Log.e("FriendTagsActivity", "clickComplete", it)
                toast("更新失败，请检查网络")
            })
    }

    /**
     * Appends the tapped suggestion as a chip, then resetEditText moves the field back behind it.
     */
    override fun onItemClick(text: CharSequence) {
        searchContainer.setVisible(false)
        tagsModified = true
        addTagView(text, false)
        resetEditText()
    }

    // ------------ Private methods ------------

    private fun loadFriendTags() {
        // Each returned tag is inserted at index 0, so [a, b, c] displays as c, b, a. doOnComplete
        // and the completion callback fire only when the stream completes, so loadAllTags and
        // attaching the field both depend on a successful load.
        contactsApi
            .getTagsFromFriend(toFcid)
            .bindToLifecycle(this)
            .doOnComplete { loadAllTags() }
            .flatMap { Observable.fromIterable(it) }
            .filter { it.isNotBlank() }
            .observableIoMain()
            .subscribe({ tagName ->
                addTagView(tagName, true)
            }, {
                Log.e("FriendTagsActivity", "initFriendTags", it)
            }, {
                // The only call that passes focus = true, so the field is added to flowLayout
                // once.
                scrollAndFocusEditText(500, true)
            })
    }

    private fun loadAllTags() {
        contactsApi
            .getAllCustTags()
            .bindToLifecycle(this)
            .observableIoMain()
            .subscribe({
                // An empty list shows the hint instead of the grid.
                if (it.isEmpty()) {
                    noTagHint.setVisible(true)
                    flowLayoutAll.setVisible(false)
                } else {
                    noTagHint.setVisible(false)
                    flowLayoutAll.setVisible(true)
                    mAllTags.addAll(it)
                }

                tagAdapter.notifyDataChanged()
            }, {
                Log.e("FriendTagsActivity", "initData()", it)
            }, {
                // Runs after the list is applied, so tags the contact already has appear selected
                // in the grid.
                refreshSelectedTags()
            })
    }

    /**
     * Matches a tag when its text contains the key, or when matchedSubstring returns non-blank
     * text for it. Tags already chosen are dropped, and the rest are collected into one list for
     * the adapter.
     */
    private fun filterTags(key: CharSequence) {
        Observable.fromIterable(mAllTags)
            .bindToLifecycle(this)
            .filter {
                it.contains(key) || it.toString().matchedSubstring(key.toString())?.isNotBlank() == true
            }
            .filter { !tagViews.containsKey(it) }
            .toList()
            .singleIoMain()
            .subscribe({ list ->
                if (list.isEmpty()) {
                    searchContainer.setVisible(false)
                } else {
                    searchContainer.setVisible(true)
                    mSearchAdapter.setData(list, key.toString())
                }
            }, {
                Log.e("FriendTagsActivity", "filterData: $key", it)
            })
    }

    private fun setupAllTagsLayout() {
        tagAdapter = object : TagAdapter<CharSequence>(mAllTags) {
            override fun getView(parent: FlowLayout, position: Int, s: CharSequence): View {
                return layoutInflater.inflate(R.layout.fc_item_friend_tag_existed_text, flowLayoutAll, false)
                    .apply {
                        (this as TextView).text = s
                    }
            }

            // Selected grid items use the theme color and unselected ones use DARK_TEXT_COLOR,
            // which mirrors membership in tagViews.
            override fun onSelected(position: Int, view: View?) {
                (view as TextView).setTextColor(normalColor)
            }

            override fun unSelected(position: Int, view: View?) {
                (view as TextView).setTextColor(DARK_TEXT_COLOR)
            }
        }
        flowLayoutAll.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean {
                // The click position indexes mAllTags, since that list backs the adapter.
                val tag = mAllTags[position]
                // Tapping a tag that is already chosen removes its chip; tapping any other tag
                // adds it at the end and refocuses the field.
                if (tagViews.isNotEmpty() && tagViews.contains(tag)) {
                    removeTagView(tag.toString())
                    return false
                } else {
                    addTagView(tag, false)
                    resetEditText()
                    tagsModified = true
                    scrollAndFocusEditText(200, false)
                }
                return true
            }

        })
        flowLayoutAll.adapter = tagAdapter
    }

    /**
     * Work is posted to scrollView after the delay so that it scrolls to the bottom once layout
     * has settled. With focus set, the field is attached and focused, and the keyboard opens 200
     * ms later.
     */
    private fun scrollAndFocusEditText(delayMillis: Long = 500, focus: Boolean = false) {
        scrollView.postDelayed({
            scrollView.fullScroll(View.FOCUS_DOWN)
            if (focus) {
                flowLayout.addView(mEditText)
                mEditText.requestFocus()

                scrollView.postDelayed({ ClipboardUtils.showInputBoard(this, mEditText) }, 200)
            }
        }, delayMillis)
    }

    /**
     * Trims the input, so "  vip " becomes "vip". A duplicate only clears the field. head = true
     * inserts at index 0; otherwise -1 appends after the field, which is why callers follow up
     * with resetEditText.
     */
    private fun addTagView(input: CharSequence, head: Boolean = false) {
        if (input.isBlank()) {
            return
        }

        val tag = input.toString().trim()
        if (tagViews.containsKey(tag)) {
            mEditText.setText("")
            return
        }

        val tagView = layoutInflater.inflate(R.layout.finocontontacts_item_tags_create_label, flowLayout, false) as TextView
        tagView.apply {
            text = tag
            // The view's tag holds the highlight state: false means normal and true means marked
            // for deletion.
            setTag(false)
        }
        flowLayout.addView(tagView, if (head) 0 else -1)
        tagViews[tag] = tagView
        refreshSelectedTags()

        // The first click highlights the chip, clearing any other highlight first, and shows it
        // pressed with " ×". A second click removes the chip and unmarks it in the grid.
        tagView.setOnClickListener {
            if (it.tag as Boolean) {
                removeTagView(tag)
                refreshSelectedTags()
            } else {
                resetSelectedTagStyles()

                tagView.text = "${tagView.text} ×"
                tagView.setBackgroundResource(R.drawable.fc_shape_file_tags_press)
                tagView.setTextColor(WHITE)
                it.tag = true
            }
        }
    }

    /**
     * Removes the chip from both the map and the layout, and always marks the set as modified.
     */
    private fun removeTagView(tag: String?) {
        tagsModified = true
        flowLayout.removeView(tagViews.remove(tag))
    }

    private fun refreshSelectedTags() {
        // Maps the chosen tags to grid positions; for example, mAllTags [a, b, c] with chosen {c,
        // a} gives {0, 2}.
        val selectedTags = (0 until mAllTags.size).filter { tagViews.contains(mAllTags[it]) }.toSet()
        tagAdapter.setSelectedList(selectedTags)
    }

    private fun resetSelectedTagStyles() {
        // Restores the first highlighted chip. At most one can be highlighted, because
        // highlighting another chip first calls this method.
        Observable.fromIterable(tagViews.values)
            .compose(bindToLifecycle())
            .filter { it.tag == true }
            .take(1)
            .subscribe {
                it.tag = false
                it.text = it.text.toString().replace(" ×", "")
                it.setTextColor(normalColor)
                it.setBackgroundResource(R.drawable.fc_shape_file_tags_normal)
            }
    }

    private fun resetEditText() {
        mEditText.setText("")
        // bringToFront moves the field to the last child, which keeps new chips before it and
        // keeps the backspace index childCount - 2 pointing at the last chip.
        mEditText.bringToFront()
    }

    // ------------ static methods ------------

    companion object {
        private val WHITE = Color.parseColor("#ffffff")
        private val DARK_TEXT_COLOR = Color.parseColor("#3D3D3D")

        /**
         * 启动 Activity
         * @param activity      启动 Activity
         * @param toFcid        对方 Matrix ID
         * @param requestCode   RequestCode
         */
        fun start(activity: Activity?, toFcid: String, requestCode: Int) {
            // A null activity makes this a no-op. startActivityForResult lets the caller receive
            // EXTRA_NEW_TAGS_LIST in onActivityResult.
            if (activity == null) {
                return
            }

            activity.startActivityForResult(
                Intent(activity, FriendTagsActivity::class.java).putExtra("EXTRA_USER_ID", toFcid),
                requestCode
            )
        }
    }
}
