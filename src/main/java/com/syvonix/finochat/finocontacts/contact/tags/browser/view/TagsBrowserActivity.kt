/*
 * Shows the current user's custom tags in a list, with a create button and a letter sidebar for
 * jumping through the list. loadTags fetches every tag for the session user and passes them
 * through TagListMapper, which sorts them and removes duplicates. It then hands the list to the
 * adapter and switches between the list and an empty hint. The list reloads on creation, when a
 * row reports a deletion through TagBrowserCallback, and when a create or edit screen started with
 * request code 512 returns RESULT_OK.
 */
package com.syvonix.finochat.finocontacts.contact.tags.browser.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.contactsApi
import com.syvonix.finochat.finocontacts.contact.tags.browser.adapter.TagBrowserAdapter
import com.syvonix.finochat.finocontacts.contact.tags.browser.adapter2.TagBrowserCallback
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.sorting.TagSortComparator
import com.syvonix.finochat.model.tags.AllTags
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.tools.SideBar
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.util.setVisible
import com.jakewharton.rxbinding2.view.clicks
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.finocontacts_activity_tag.*
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class TagsBrowserActivity : BaseActivity(), TagBrowserCallback {

    /**
     * Assigned in onCreate before the first loadTags call, so loadTags must not run any earlier.
     */
    private lateinit var mAdapter: TagBrowserAdapter

    private val letters = ArrayList<String>()

    private val letterRegex = "[A-Z]".toRegex()

    @SuppressLint("CheckResult")
    private fun loadTags() {
        // The non-null assertion throws if no session is active.
        contactsApi.getAllTags(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId)
            .bindToLifecycle(this)
            .map(TagListMapper)
            .observableIoMain()
            .subscribe({
                // A null or empty result shows the hint and hides the list; any other result does
                // the reverse.
                emptyTips.setVisible(it.isNullOrEmpty())
                mTagsGroup.setVisible(!it.isNullOrEmpty())
                mAdapter.setTags(it)
            }, {
                toast("网络异常，请稍后再试")
            }, NoOpAction)
    }

    override fun onSelected() {
        loadTags()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results skip the reload, so the list stays as it was.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            512 -> {
                loadTags()
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_tag)
        initToolBar(toolbar, null)

        mAdapter = TagBrowserAdapter(this)
        mTagsGroup.layoutManager = LinearLayoutManager(this)
        mTagsGroup.adapter = mAdapter
        loadTags()

        mCreateButton.clicks()
            .compose(bindToLifecycle<Unit>())
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                TagManagerActivity.startCreate(this, 512)
            }

        sidebar.setTextView(dialog)
        sidebar.setSorted(true)
        sidebar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // The '·' entry jumps to the top; other letters ask the adapter, and a negative
                // position (letter not present) leaves the scroll unchanged. An empty string from
                // the sidebar would throw here.
                val position = when (val letter = s[0]) {
                    '·'  -> 0
                    else -> mAdapter.positionOfLetter(letter)
                }
                if (position >= 0) {
                    (mTagsGroup.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                }
            }
        })
    }

    /**
     * Sorts the tags with TagSortComparator, then distinct keeps the first of any equal entries
     * without changing their order; a null cust list becomes an empty list.
     */
    private object TagListMapper : Function<AllTags, List<TagResult>> {

        override fun apply(t: AllTags): List<TagResult> {
            val tags = t.cust
                ?.sortedWith(TagSortComparator())
                ?.distinct()
            // The sorted copy is not used; the list keeps the TagSortComparator order
            tags?.sortedWith(LetterComparator)
            return tags ?: emptyList()
        }

        private object LetterComparator : Comparator<TagResult> {
            override fun compare(o1: TagResult, o2: TagResult): Int {
                // Compares o2 to o1, so the order is descending by first letter: for 'A' against
                // 'B' it returns a positive value, which puts 'B' first.
                return o2.getLetter()[0].compareTo(o1.getLetter()[0])
            }
        }
    }

    /**
     * Supplied as the onComplete handler, so the request's completion does nothing.
     */
    private object NoOpAction : Action {
        override fun run() {
            // No op
        }
    }

    companion object Launcher {
        fun start(activity: Activity?) {
            // A null activity is ignored and nothing is launched.
            if (activity == null) {
                return
            }
            activity.startActivity(Intent(activity, TagsBrowserActivity::class.java))
        }
    }
}
