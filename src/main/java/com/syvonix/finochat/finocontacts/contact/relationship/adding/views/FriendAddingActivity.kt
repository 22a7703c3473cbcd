/*
 * Searches staff by keyword and lists the matches. Typing is debounced into search(), which trims
 * the text, clears the list when it is empty, and otherwise calls contactsApi.searchStaff off the
 * main thread while a loading view is shown. Matches fill the adapter. A null or empty reply
 * clears the adapter and shows an empty layout whose message highlights the keyword. The adapter
 * is created in onCreate, before any reply can arrive.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.contactsApi
import com.syvonix.finochat.finocontacts.contact.api.searchStaff
import com.syvonix.finochat.finocontacts.contact.api.getTagsFromFriend
import com.syvonix.finochat.finocontacts.contact.api.getAllCustTags
import com.syvonix.finochat.finocontacts.contact.api.setTagsToFriend
import com.syvonix.finochat.finocontacts.contact.relationship.adding.adapter.FriendAddingAdapter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.LoadingView
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.observableWithLoading
import com.syvonix.finochat.util.setVisible
import com.syvonix.utility.utils.ClipboardUtils
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.ClearableEditText
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import java.util.concurrent.TimeUnit

class FriendAddingActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, FriendAddingActivity::class.java))
        }
    }

    /**
     * Keeps the keyword so the log entry names the failed query. It only logs, and leaves the list
     * and the status layout as they were.
     */
    private class SearchErrorHandler(private val keyword: String) : Consumer<Throwable> {

        override fun accept(t: Throwable) = logError(t)

        private fun logError(e: Throwable) {
            AppLogger.logger.logInfoFormatted("FriendAddingActivity", "search(keyword -> $keyword)", e.localizedMessage)
        }
    }

    /**
     * Lazy, so the colour attribute is read on first use, after creation. One span instance serves
     * every no-result message.
     */
    private val colorSpan by lazy { ForegroundColorSpan(attrColor(R.attr.TP_color_normal)) }

    /**
     * Lazy, so it wraps the result list only after setContentView has inflated it.
     */
    private val mStatusManager by lazy {
        StatusLayoutManager
            .Builder(findViewById<RecyclerView>(R.id.rv_search_result))
            .setEmptyLayout(R.layout.finocontacts_layout_users_preview_searcher_no_result)
            .build()
    }

    private lateinit var mAdapter: FriendAddingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_add_friend)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        RxTextView
            .editorActionEvents(findViewById<ClearableEditText>(R.id.edt_search), Predicate<TextViewEditorActionEvent> {
                if (it.actionId() == EditorInfo.IME_ACTION_DONE) {
                    search()
                }
                return@Predicate false
            })
        // Each text change restarts an 800 ms wait, so a search fires only once typing pauses.
        // Debounce emits on a background scheduler, which is why the stream switches back to the
        // main thread before it touches views.
        RxTextView
            .textChanges(findViewById<ClearableEditText>(R.id.edt_search))
            .debounce(800, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                search()
            }
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        val edtSearch = findViewById<ClearableEditText>(R.id.edt_search)
        // Runs on every resume, so returning to the screen refocuses the field and reopens the
        // keyboard.
        edtSearch.requestFocus()
        ClipboardUtils.showInputBoard(this, edtSearch)
    }

    private fun initRecyclerView() {
        mAdapter = FriendAddingAdapter(this, 257)
        findViewById<RecyclerView>(R.id.rv_search_result).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_search_result).adapter = mAdapter
    }

    private fun showNoResult(keyword: CharSequence) {
        // Keywords over 10 characters are cut. For example, a 12-character keyword shows its first
        // 10 characters followed by the ellipsis string.
        val keywordShow = if (keyword.length > 10) {
            keyword.subSequence(0, 10).toString() + getString(R.string.ellipses)
        } else {
            keyword
        }
        val noResult = getString(R.string.find_no_relative_users, keywordShow)
        // The span below covers indices 5 up to 7 plus the shown keyword length, exclusive. A
        // 3-character keyword gives 5 to 10.
        val sp = SpannableStringBuilder(noResult)
        // Highlight the keyword within the no-result message
        sp.setSpan(colorSpan, 5, 7 + keywordShow.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val textView = mStatusManager.getEmptyLayout().findViewById<TextView>(R.id.text)
        textView.text = sp
        mStatusManager.showEmptyLayout()
    }

    private fun search() {
        // Trimming drops leading and trailing spaces and control characters, so input that is only
        // whitespace counts as empty.
        val keyword = findViewById<ClearableEditText>(R.id.edt_search).text.toString().trim { it <= ' ' }

        if (TextUtils.isEmpty(keyword)) {
            mStatusManager.showSuccessLayout()
            mAdapter.clearItems()
        } else {

            // bindToLifecycle ends the request with the activity. The network call runs on the io
            // scheduler and delivers on the main thread.
            val next = contactsApi
                .searchStaff(keyword)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            next
                .observableWithLoading { loading ->
                    findViewById<LoadingView>(R.id.loadingView).setVisible(loading)
                }
                .subscribe({
                    // Null and empty replies are treated alike: the list is cleared, then the
                    // empty layout shows the highlighted keyword.
                    if (it == null || it.isEmpty()) {
                        mAdapter.clearItems()
                        showNoResult(keyword)
                    } else {
                        mStatusManager.showSuccessLayout()
                        mAdapter.setItems(it)
                    }
                }, SearchErrorHandler(keyword)
                )
        }
    }
}
