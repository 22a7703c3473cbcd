/*
 * Runs an in-room message search screen with two search paths chosen by the string held in the
 * controller's pageState. While pageState is "onEnter", typing runs the activity's own paged
 * search, which `search` starts and `loadMore` extends through the endless-scroll listener;
 * `keyword`, `nextBatch` and `searchSeq` carry the state between them. Choosing a filter instead
 * moves pageState to another value and hands the query to SearchViewModel through
 * `viewModel.search`, and `onBackPressed` steps back through those states. Empty input shows the
 * fragment in `container`, and non-empty input in the "onEnter" state shows the results list in
 * `layoutContainer`. `onCreate` must set up the view model before the views, because the text
 * watcher reads the controller as soon as it subscribes.
 */
package com.syvonix.finochatmessage.search.view

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.TouchUtils
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.EndlessScrollListener
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.detail.adapter.SearchResultsAdapter
import com.syvonix.finochatmessage.search.viewmodel.SearchViewModel
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.syvonix.utility.utils.attrColor
import com.jakewharton.rxbinding2.widget.RxTextView
import kotlinx.android.synthetic.main.fc_activity_room_detail_search.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse

@SuppressLint("CheckResult")
class SearchActivity : BaseActivity(), SearchFiltersView.FilterListener, SearchFragment.FilterListener {

    private lateinit var fragment: SearchFragment

    companion object {
        /**
         * Returns silently when no activity is given; a null specificType is still put as an
         * extra, and every reader treats it as absent through isNullOrEmpty.
         */
        fun start(
                activity: Activity?,
                roomId: String,
                isDirect: Boolean,
                specificType: String? = null) {
            activity ?: return
            activity.startActivity(
                    Intent(activity, SearchActivity::class.java)
                            .putExtra("ROOM_IS_DIRECT", isDirect)
                            .putExtra("ROOM_ID", roomId)
                            .putExtra("EXTRA_SPECIFIC_TYPE", specificType)
            )
        }
    }


    lateinit var viewModel: SearchViewModel
    private val mRoomId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra("ROOM_ID") }
    private val mIsDirect: Boolean by lazy(LazyThreadSafetyMode.NONE) { intent.getBooleanExtra("ROOM_IS_DIRECT", false) }

    private lateinit var mAdapter: SearchResultsAdapter

    /**
     * Wraps the results list so it can switch between the list and the no-results layout that
     * `showNoResults` fills in.
     */
    private val mStatusManager by lazy {
        StatusLayoutManager.Builder(recyclerView)
                .setEmptyLayout(R.layout.sdkcommon_layout_users_preview_searcher_no_result)
                .build()
    }

    private val colorBlue by lazy {
        attrColor(R.attr.TP_color_normal)
    }

    private val colorSpan by lazy {
        ForegroundColorSpan(colorBlue)
    }
    private lateinit var mEndlessScroll: EndlessScrollListener
    /**
     * Batch token from the latest response; null means there is no further page, and it turns
     * endless-scroll auto-loading off.
     */
    private var nextBatch: String? = null
    /**
     * Keyword of the last first-page search that succeeded; `loadMore` does nothing until it is
     * set.
     */
    private var keyword: String? = null
    /**
     * Incremented by each `search` call so that replies to older queries can be told apart and
     * dropped.
     */
    private var searchSeq = 0

    /**
     * Resets paging and takes a new sequence number before branching, so a blank query also makes
     * any reply still in flight stale. For example, typing "ab" then "abc" gives seq 1 and 2, and
     * if the reply for 1 arrives late it is discarded.
     */
    private fun search(text: CharSequence) {
        mEndlessScroll.reset()
        val seq = ++searchSeq
        if (text.isBlank()) {
            runOnUiThread {
                loadingView.setVisible(false)
                mStatusManager.showSuccessLayout()
                mAdapter.clearResults()
            }
        } else {
            runOnUiThread {
                loadingView.setVisible(true)
            }
            val keyWord = text.toString()
            // Passing null as the batch token requests the first page, whereas `loadMore` passes
            // the stored nextBatch.
            ServiceLocator.getInstance().sessionManager.currentSession?.advanceSearchMedias(keyWord, mRoomId, "", null, object : ApiCallback<AdvanceSearchResponse> {
                override fun onSuccess(i: AdvanceSearchResponse) {
                    // Only the newest query may update the list, the keyword or the paging token.
                    if (seq != searchSeq) return
                    loadingView.setVisible(false)
                    keyword = keyWord
                    // A response without search categories or room events counts as zero results
                    // and shows the no-results view.
                    val result = i.searchCategories?.roomEvents?.results ?: emptyList()
                    nextBatch = i.searchCategories?.roomEvents?.nextBatch
                    mEndlessScroll.setAutoLoadEnabled(nextBatch != null)
                    if (result.isEmpty()) {
                        showNoResults(keyWord)
                    } else {
                        mStatusManager.showSuccessLayout()
                        mAdapter.setResults(result, keyWord)
                    }
                }

                override fun onMatrixError(e: MatrixError?) {
                    // Kotlin's toString on a null MatrixError yields the text "null", so the error
                    // branch of handleSearchError still logs.
                    handleSearchError(error = e.toString())
                }

                override fun onNetworkError(e: Exception) {
                    handleSearchError(e)
                }

                override fun onUnexpectedError(e: Exception) {
                    handleSearchError(e)
                }
            })
        }
    }

    /**
     * Always hides the spinner. It logs the throwable when one is given, else the message; with
     * neither it only hides the spinner.
     */
    private fun handleSearchError(e: Exception? = null, error: String? = null) {
        loadingView.setVisible(false)
        if (e != null) {
            AppLogger.logErrorWithThrowable("SearchActivity", "getResult", e)
        } else if (error != null) {
            AppLogger.logError("SearchActivity", "getResult: $error")
        }
    }

    /**
     * Keys longer than 10 characters are cut to their first 10 plus the ellipsis string, so
     * "abcdefghijkl" shows as "abcdefghij" followed by that ellipsis.
     */
    private fun showNoResults(text: String) {
        val key = if (text.length > 10)
            "${text.substring(0, 10)}${getString(R.string.ellipses)}"
        else text
        val s = getString(R.string.find_no_relative_results, key)
        val spanString = SpannableStringBuilder(s)
        // The highlight uses fixed offsets, from 5 up to 7 plus the key length, so it relies on
        // where the format string places the key; a 3-character key colours indices 5 until 10.
        spanString.setSpan(colorSpan, 5, 7 + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mStatusManager.emptyLayout.findViewById<TextView>(R.id.text).text = spanString
        mStatusManager.showEmptyLayout()
    }

    /**
     * Its result decides whether onCreate continues; the view model receives its own span
     * instance, not the lazy colorSpan.
     */
    private fun initViewModel(): Boolean {
        viewModel = createViewModel()
        val colorSpan = ForegroundColorSpan(attrColor(R.attr.TP_color_normal))
        return viewModel.init(intent, colorSpan, mRoomId, mIsDirect)
    }

    /**
     * ViewModelProviders scopes the instance to this activity, so the same view model is returned
     * after a configuration change.
     */
    fun createViewModel(): SearchViewModel {
        return ViewModelProviders.of(this).get(SearchViewModel::class.java)
    }

    /**
     * The add is skipped when the container already holds a fragment, so a second one is not
     * stacked on top.
     */
    private fun initFragment() {
        fragment = SearchFragment.newInstance(mRoomId)
        fragment.setFilterListener(this)
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            ActivityLifecycleUtils.addFragment(this, R.id.container, fragment)
        }
    }

    private fun initViews() {
        // Requires a current session and the room's state, since both the adapter and the filter
        // view are built from it.
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val room = session.dataHandler.store.getRoom(mRoomId)
        val state = room.state
        mAdapter = SearchResultsAdapter(this, state)

        val recyclerView = recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        val layoutManager = recyclerView.layoutManager!!
        // The callback ignores its three arguments and always pages through `loadMore`.
        mEndlessScroll = EndlessScrollListener(layoutManager, { _, _, _ ->
            loadMore()
        }, 5, 4)
        recyclerView.addOnScrollListener(mEndlessScroll)

        iv_arrow.setOnClickListener {
            toggleFilters()
        }
        tv_filter.setOnClickListener {
            toggleFilters()
        }

        search_filters_view.apply {
            setFilterListener(this@SearchActivity)
            updateFilters(mIsDirect, state)
        }

        // RxTextView emits the current text as soon as it subscribes, so the empty-text branch
        // also runs once at startup and resets the controller. In states other than "onEnter",
        // non-empty text does nothing here and the search waits for the Enter key.
        edt_search.let {
        RxTextView.textChanges(it)
                .compose(bindToLifecycle())
                .subscribe {
                    if (it.isNullOrEmpty()) {
                        container.setVisible(true)
                        layoutContainer.setVisible(false)
                        viewModel.controller.isEmpty.setValue(false)
                        viewModel.controller.keyword.setValue("")
                        viewModel.controller.onLoadMore.setValue("")
                        viewModel.controller.resultList.apply {
                            // The list is cleared in place and then set again, so the emptied list
                            // goes through setValue instead of only being mutated.
                            getValue()?.clear()
                            setValue(getValue())
                        }
                        if (viewModel.controller.pageState.getValue() == "onSearchAll") {
                            viewModel.controller.pageState.setValue("onEnter")
                            viewModel.controller.filterEnterVisible.setValue(false)
                        }
                    } else if (viewModel.controller.pageState.getValue() == "onEnter") {
                        container.setVisible(false)
                        layoutContainer.setVisible(true)
                        search(it)
                    }
                }
        }

        recyclerView.let {
            // Returning false leaves scrolling untouched; a drag only hides the keyboard.
            recyclerView.setOnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                    ActivityLifecycleUtils.hideSoftInput(this@SearchActivity)
                }
                return@setOnTouchListener false
            }
        }


        edt_search.let {
            // The Enter keycode arrives on both key down and key up, so acting only on ACTION_UP
            // runs the search once per press. In the "onEnter" state typing has already searched,
            // so Enter searches only in the filtered states.
            it.setOnKeyListener { _, i, event ->
                if (i == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        it.postDelayed({
                            ActivityLifecycleUtils.hideSoftInput(this@SearchActivity)
                        }, 100)
                        if (viewModel.controller.pageState.getValue() != "onEnter") {
                            viewModel.search(it.text.toString())
                        }
                    }
                }
                // Returning false lets the EditText still handle the key itself.
                return@setOnKeyListener false
            }
        }
    }


    /**
     * Binds controller values to the toolbar filter entry, the arrow drawable, the filter label
     * and the input hint.
     */
    private fun observeViewModel() {
        val controller = viewModel.controller
        controller
                .filterEnterVisible
                .observe {
                    iv_arrow.setVisible(it)
                    tv_filter.setVisible(it)
                }


        controller.filterViewVisible.observe {
            iv_arrow.setBackgroundResource(
                    if (it) R.drawable.arrow_close
                    else R.drawable.arrow_open
            )
        }

        controller.filterText.observe {
            tv_filter.text = it
        }

        controller.searchHint.observe {
            edt_search.hint = it
        }
    }


    /**
     * The new state comes from the panel's actual visibility, and it is then stored in
     * filterViewVisible, which picks the arrow drawable.
     */
    private fun toggleFilters() {
        val visible = search_filters_view.visibility != View.VISIBLE
        if (visible) {
            search_filters_view.show()
        } else {
            search_filters_view.hide()
        }
        viewModel.controller.filterViewVisible.setValue(visible)
    }

    /**
     * No sequence check here: the page is appended for the keyword that was current when the
     * request was made.
     */
    private fun loadMore() {
        val keyWord = keyword ?: return
        val nextKey = nextBatch
        loadingView.setVisible(true)
        val session = ServiceLocator.getInstance().sessionManager.currentSession

        // Empty pages are not appended, but nextBatch is still updated, which can turn
        // auto-loading off.
        session?.advanceSearchMedias(keyWord, mRoomId, "", nextKey, object : ApiCallback<AdvanceSearchResponse> {
            override fun onSuccess(i: AdvanceSearchResponse) {
                loadingView.setVisible(false)

                val result = i.searchCategories?.roomEvents?.results ?: emptyList()
                nextBatch = i.searchCategories?.roomEvents?.nextBatch
                mEndlessScroll.setAutoLoadEnabled(nextBatch != null)
                if (result.isNotEmpty()) {
                    mAdapter.appendResults(keyWord, result)
                }
            }

            override fun onMatrixError(e: MatrixError?) {
                handleSearchError(error = e.toString())
            }

            override fun onNetworkError(e: Exception) {
                handleSearchError(e)
            }

            override fun onUnexpectedError(e: Exception) {
                handleSearchError(e)
            }
        })
    }

    /**
     * Unknown types give an empty label, so the hint becomes the filter format string filled with
     * "". Only "none" uses the plain search hint.
     */
    private fun updateHints(type: String) {
        val filterText = when (type) {
            "url" -> {
                getString(R.string.link)
            }
            "file" -> {
                getString(R.string.file)
            }
            "members" -> {
                getString(R.string.membersMessagesSearching)
            }
            "media" -> {
                getString(R.string.picture_and_video)
            }
            "none" -> {
                getString(R.string.all)
            }
            else -> ""
        }
        viewModel.controller.searchHint.setValue(
                if (type == "none") getString(R.string.search)
                else getString(R.string.search_with_filter, filterText)
        )
        viewModel.controller.filterText.setValue(filterText)
    }

    /**
     * "none" leads to "onSearchAll" and any other type to "onSearchUnSpecific". The current input
     * is searched again under the new filter and the panel is closed. onCreate also calls this for
     * a type passed in the intent.
     */
    override fun onFilterSelected(filterType: String) {
        viewModel.setFilterType(filterType)
        viewModel.controller.filterViewVisible.setValue(false)
        viewModel.controller.pageState.setValue(
                if (filterType != "none") "onSearchUnSpecific"
                else "onSearchAll"
        )
        viewModel.search(edt_search.text.toString())
        updateHints(filterType)
        search_filters_view.hide()
    }

    /**
     * Unlike onFilterSelected, this enters "onSearchSpecific" and hides the filter entry.
     */
    override fun onFilterChanged(filterType: String) {
        viewModel.setFilterType(filterType)
        viewModel.controller.pageState.setValue("onSearchSpecific")
        viewModel.controller.filterEnterVisible.setValue(false)
        viewModel.search(edt_search.text.toString())
        updateHints(filterType)
    }

    /**
     * Returns the room id, not a filter type.
     */
    override fun getSelectedFilter(): String? {
        return mRoomId
    }

    /**
     * A touch down that TouchUtils judges should hide the keyboard closes it. Other actions take
     * the same window-then-onTouchEvent route that Activity.dispatchTouchEvent uses, without its
     * down-only user-interaction hook.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (TouchUtils.shouldHideKeyboard(edt_search, event)) {
                    ActivityLifecycleUtils.hideSoftInput(this)
                }
                return super.dispatchTouchEvent(event)
            }
            else -> {
                return window.superDispatchTouchEvent(event) || onTouchEvent(event)
            }
        }
    }

    /**
     * A screen opened with a specific type closes on the first back press. Otherwise
     * "onSearchUnSpecific" goes back to "onSearchAll" and "onSearchSpecific" goes back to
     * "onEnter" with results cleared; any other state finishes. Choosing "file" and pressing back
     * twice therefore first shows all types, then closes.
     */
    override fun onBackPressed() {
        val specificType: String? = intent.getStringExtra("EXTRA_SPECIFIC_TYPE")
        if (!specificType.isNullOrEmpty()) {
            finish()
            return
        }

        when (viewModel.controller.pageState.getValue()) {
            "onSearchUnSpecific" -> {
                viewModel.setFilterType("none")
                viewModel.controller.pageState.setValue("onSearchAll")
                updateHints("none")
                viewModel.refresh()
            }
            "onSearchSpecific" -> {
                viewModel.setFilterType("none")
                viewModel.controller.resultList.apply {
                    getValue()?.clear()
                    setValue(getValue())
                }
                viewModel.controller.pageState.setValue("onEnter")
                updateHints("none")
                viewModel.controller.isEmpty.setValue(false)
            }
            else -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_room_detail_search)
        initToolBar(toolbar, null)

        // The screen closes when the view model rejects the intent or room.
        if (!initViewModel()) {
            finish()
            return
        }
        initFragment()
        // initViews must run after initViewModel, because the text watcher's first emission writes
        // to viewModel.controller. It also sets the adapter and the scroll listener that `search`
        // uses.
        initViews()
        observeViewModel()

        val specificType: String? = intent.getStringExtra("EXTRA_SPECIFIC_TYPE")
        if (!specificType.isNullOrEmpty()) {
            onFilterSelected(specificType)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending text search on the session when the screen goes away.
        ServiceLocator.getInstance().sessionManager.currentSession?.cancelSearchMessagesByText()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button follows the same step-back rules as the back key; every item is
        // reported as handled.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

}
