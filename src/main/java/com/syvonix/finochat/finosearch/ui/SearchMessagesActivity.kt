/*
 * Searches the messages of one room, starting from a room id, room name and keyword passed as
 * intent extras. On creation it runs a forced search for that keyword, and afterwards it runs a
 * new search each time the search field has been non-empty and unchanged for 500 ms. The first
 * page of results replaces the adapter's list, and later pages are appended when the
 * endless-scroll listener calls loadMore. search and loadMore share nextBatch and lastSearchText,
 * so loadMore does nothing until a search has succeeded.
 */
package com.syvonix.finochat.finosearch.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.adapter.SearchEventAdapter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.EndlessScrollListener
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.functions.Predicate

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.finosearch_activity_room_message.*

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse

/**
 * 房间内查找消息页面
 *
 */
@SuppressLint("CheckResult")
class SearchMessagesActivity : BaseActivity() {

    /**
     * The extras are read on first access; Launcher.start supplies all three, and initSearchHeader
     * uses the name and keyword without null checks.
     */
    private val mRoomId by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("EXTRA_ROOM_ID")
    }
    private val mRoomName by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("EXTRA_ROOM_NAME")
    }
    private val mRoomKeyword by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("EXTRA_ROOM_KEYWORD")
    }
    /**
     * Built lazily around recyclerView, so it must not be touched before setContentView has run in
     * onCreate.
     */
    private val mStatusManager by lazy {
        StatusLayoutManager
            .Builder(recyclerView)
            .setEmptyLayout(R.layout.sdkcommon_layout_users_preview_searcher_no_result)
            .build()
    }
    private lateinit var mAdapter: SearchEventAdapter
    private lateinit var mEndlessScroll: EndlessScrollListener

    /**
     * Holds the paging token from the latest response; null means there are no more pages, and
     * auto-load is turned off.
     */
    private var nextBatch: String? = null
    /**
     * Set only when a first-page search succeeds, so paging continues the query whose results are
     * on screen, not whatever is now in the field.
     */
    private var lastSearchText: String? = null
    /**
     * A single span, colored from a theme attribute, reused for every empty-result message.
     */
    private val colorSpan by lazy(LazyThreadSafetyMode.NONE) {
        ForegroundColorSpan(this.attrColor(R.attr.TP_color_normal))
    }

    companion object Launcher {
        fun start(context: Context, roomId: String, roomName: String, keyword: String) {
            context.startActivity(Intent(context, SearchMessagesActivity::class.java)
                .putExtra("EXTRA_ROOM_ID", roomId)
                .putExtra("EXTRA_ROOM_NAME", roomName)
                .putExtra("EXTRA_ROOM_KEYWORD", keyword))
        }
    }

    /**
     * Resets paging first so a new query never keeps the old query's load-more state; force lets
     * the initial keyword reach the server even when it is blank.
     */
    private fun search(sequence: CharSequence, force: Boolean = false) {
        mEndlessScroll.reset()
        // Blank text without force clears the list locally instead of querying, e.g. a field
        // holding only spaces.
        if (sequence.isBlank() && !force) {
            // The debounced text stream delivers off the main thread, so view changes are posted
            // to the UI thread here.
            runOnUiThread {
                mStatusManager.showSuccessLayout()
                mAdapter.clearEvents()
            }
        } else {
            runOnUiThread {
                loadingView.setVisible(true)
            }
            val keywords = sequence.toString()
            // Passing a null batch token asks for the first page of results.
            ServiceLocator.getInstance().sessionManager.getCurrentSession()?.advanceSearchMedias(
                keywords, mRoomId, "", null, object : ApiCallback<AdvanceSearchResponse> {
                    override fun onSuccess(response: AdvanceSearchResponse) {
                        loadingView.setVisible(false)
                        lastSearchText = keywords
                        val events = response.searchCategories?.roomEvents?.results ?: emptyList()
                        nextBatch = response.searchCategories?.roomEvents?.nextBatch
                        mEndlessScroll.setAutoLoadEnabled(nextBatch != null)
                        // An empty first page shows the empty layout but leaves the adapter's old
                        // events in place behind it.
                        if (events.isEmpty()) {
                            showEmptyResult(keywords)
                        } else {
                            ActivityLifecycleUtils.hideSoftInput(this@SearchMessagesActivity)
                            mStatusManager.showSuccessLayout()
                            mAdapter.setEvents(events, keywords)
                        }
                    }

                    override fun onNetworkError(e: Exception) {
                        showSearchError(e)
                    }

                    override fun onMatrixError(e: MatrixError?) {
                        // Kotlin's toString on a null MatrixError yields "null", so this always
                        // takes the warning branch.
                        showSearchError(errorMessage = e.toString())
                    }

                    override fun onUnexpectedError(e: Exception) {
                        showSearchError(e)
                    }
                })
        }
    }

    private fun showSearchError(e: Exception? = null, errorMessage: String? = null) {
        loadingView.setVisible(false)
        // A throwable is preferred over a message; failures are only logged, and the current
        // layout stays as it was.
        when {
            e != null -> {
                AppLogger.logger.logErrorWithThrowable("SearchMessagesActivity", "getResult", e)
            }
            errorMessage != null -> {
                AppLogger.logger.logWarning("SearchMessagesActivity", "getResult: $errorMessage")
            }
        }
    }

    private fun showEmptyResult(text: String) {
        var hint = text
        // A keyword longer than 10 characters is cut to its first 10 plus the ellipsis string,
        // e.g. a 14-character keyword becomes 10 characters plus ellipses.
        if (hint.length > 10) {
            hint = hint.substring(0, 10) + getString(R.string.ellipses)
        }
        val emptyResultText = getString(R.string.find_no_relative_results, hint)
        val ssb = SpannableStringBuilder(emptyResultText)
        // The span runs from index 5 to 7 plus the hint's length, the ellipsis included; a
        // 4-character hint colors indices 5 through 10.
        ssb.setSpan(colorSpan, 5, 7 + hint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mStatusManager.emptyLayout.findViewById<TextView>(R.id.text).text = ssb
        mStatusManager.showEmptyLayout()
    }

    private fun loadMore() {
        // Returns before the first successful search, because there is no query to page yet.
        val keywords = lastSearchText ?: return
        loadingView.setVisible(true)
        ServiceLocator.getInstance().sessionManager.getCurrentSession()?.advanceSearchMedias(
            keywords, mRoomId, "", nextBatch, object : ApiCallback<AdvanceSearchResponse> {
                override fun onSuccess(response: AdvanceSearchResponse) {
                    loadingView.setVisible(false)
                    val events = response.searchCategories?.roomEvents?.results ?: emptyList()
                    nextBatch = response.searchCategories?.roomEvents?.nextBatch
                    mEndlessScroll.setAutoLoadEnabled(nextBatch != null)
                    // An empty page leaves the list unchanged, and auto-load follows the new
                    // token.
                    if (events.isNotEmpty()) {
                        ActivityLifecycleUtils.hideSoftInput(this@SearchMessagesActivity)
                        mAdapter.appendEvents(events, keywords)
                    }
                }

                override fun onNetworkError(e: Exception) {
                    showSearchError(e)
                }

                override fun onMatrixError(e: MatrixError?) {
                    showSearchError(errorMessage = e.toString())
                }

                override fun onUnexpectedError(e: Exception) {
                    showSearchError(e)
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun initSearchHeader() {
        // Names longer than 6 characters keep their first 6 and get three dots, e.g. "Research"
        // becomes "Resear...".
        val headerName = if (mRoomName.length <= 6) mRoomName else mRoomName.substring(0, 6) + "..."
        roomNameHint.text = headerName
        edt_search.setText(mRoomKeyword)
        // Puts the cursor after the prefilled keyword.
        edt_search.setSelection(mRoomKeyword.length)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finosearch_activity_room_message)

        initToolBar(toolbar)
        initSearchHeader()
        mAdapter = SearchEventAdapter(this@SearchMessagesActivity)
        recyclerView.layoutManager = LinearLayoutManager(this@SearchMessagesActivity)
        recyclerView.adapter = mAdapter
        // The callback ignores its three arguments and always pages with the stored token.
        mEndlessScroll = EndlessScrollListener(recyclerView.layoutManager!!, { _, _, _ ->
            loadMore()
        }, 14, 4)
        recyclerView.addOnScrollListener(mEndlessScroll)
        // textChanges also emits the field's current text on subscription, so a non-empty initial
        // keyword is searched once more after the debounce; bindToLifecycle ends the subscription
        // with the activity.
        RxTextView.textChanges(edt_search)
            .debounce(500L, TimeUnit.MILLISECONDS)
            .compose(bindToLifecycle())
            .filter(NonEmptyFilter)
            .subscribe { search(it) }
        // Forced so that the prefilled keyword is searched even when it is blank.
        search(mRoomKeyword, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the session to cancel a text search when the screen is destroyed.
        ServiceLocator.getInstance().sessionManager.getCurrentSession()?.cancelSearchMessagesByText()
    }

    /**
     * Empty text is dropped, so clearing the field keeps the last results, while whitespace passes
     * through and search clears the list.
     */
    private object NonEmptyFilter : Predicate<CharSequence> {
        override fun test(it: CharSequence): Boolean {
            return it.isNotEmpty()
        }
    }
}
