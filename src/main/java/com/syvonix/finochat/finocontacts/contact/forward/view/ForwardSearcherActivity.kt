/*
 * A search screen for picking the contact or room that a forwarded payload goes to. Text typed
 * into the search box is debounced for 700 ms, trimmed and dropped if empty, then passed to
 * searchAndLoad, while the keyboard search action runs the same search at once. searchAndLoad runs
 * the contact and room queries one after the other on an IO thread and gathers their results into
 * one list. It then shows either the list or an empty-state message. Picking a contact who is a
 * friend, or a room, writes that target into the BaseForwardModel from the launching intent and
 * opens ForwardConfirmFragment.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.forward.adapter.ForwardSearchAdapter
import com.syvonix.finochat.finocontacts.contact.forward.search.SearchResult
import com.syvonix.finochat.finocontacts.contact.forward.send.SearchRepository
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.util.setVisible
import com.syvonix.utility.utils.ClipboardUtils
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.finocontacts_activity_forward_searcher.*
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.util.Log
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ForwardSearcherActivity : BaseActivity(), ForwardSearchAdapter.ChatSelectListener, ForwardSearchAdapter.ItemClickListener {

    private lateinit var searchAdapter: ForwardSearchAdapter
    private var searchDisposable: Disposable? = null

    companion object {
        /**
         * The payload is stored under the same extra key that onItemClick and onItemToggle later
         * read back, so every path that leads to a confirm needs the activity to have been started
         * here.
         */
        fun start(activity: Activity, requestCode: Int, payload: BaseForwardModel) {
            val intent = Intent(activity, ForwardSearcherActivity::class.java)
                .putExtra("FORWARD_KEY_BASE_MODEL", payload)
            activity.startActivityForResult(intent, requestCode)

        }
    }

    private object TrimMapper : Function<CharSequence, CharSequence> {
        override fun apply(t: CharSequence): CharSequence = t.trim()
    }

    private object NonEmptyFilter : Predicate<CharSequence> {
        override fun test(t: CharSequence): Boolean = t.isNotEmpty()
    }

    private object EditorNonEmptyFilter : Predicate<CharSequence> {
        override fun test(t: CharSequence): Boolean = t.isNotEmpty()
    }

    /**
     * Reading this lazily also builds mStatusManager, which wraps rv_search_result, so it must not
     * be touched before setContentView in onCreate.
     */
    private val mEmptyTipsView: TextView by lazy {
        mStatusManager.emptyLayout.findViewById<TextView>(R.id.text) // 空布局中的提示文案
    }

    private val mStatusManager: StatusLayoutManager by lazy {
        StatusLayoutManager.Builder(rv_search_result)
            .setEmptyLayout(R.layout.finocontacts_layout_users_preview_searcher_no_result) // 无搜索结果时的空布局
            .build()
    }

    private val colorSpan by lazy {
        ForegroundColorSpan(attrColor(R.attr.TP_color_normal))
    }

    /**
     * Appends each emitted batch to the caller's list. Because the searches are concatenated,
     * contact results always come before room results.
     */
    private class ResultCollector(private val target: ArrayList<SearchResult>) : Consumer<List<SearchResult>> {

        fun addResults(results: List<SearchResult>) {
            target.addAll(results)
        }

        override fun accept(t: List<SearchResult>) = addResults(t)

    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_forward_searcher)
        initToolBar(toolbar)
        searchAdapter = ForwardSearchAdapter(this, this, null, null)
        searchAdapter.setChatListener(this)
        rv_search_result.layoutManager = LinearLayoutManager(this)
        rv_search_result.adapter = searchAdapter
        // 搜索
        RxTextView.textChanges(et_search)
            .debounce(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .map(TrimMapper)
            .filter(NonEmptyFilter)
            .subscribe { searchAndLoad(it.toString()) }


        // The keyboard search skips the debounce. If the debounced stream then fires for the same
        // text, a second search starts and disposes this one. Returning true consumes the action
        // even when the text is empty.
        et_search.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // Wrapping the single trimmed value lets it pass through the same empty check
                    // as the typed stream, so blank input starts no search.
                    Observable.fromArray(v.text.trim()).filter(EditorNonEmptyFilter)
                        .subscribe { searchAndLoad(it.toString()) }
                    true
                }
                else -> false
            }
        }

        ClipboardUtils.handleEditTextClipboard(this, et_search)
    }

    private fun showEmptyTips(keyword: String?) {
        var showTitle = keyword ?: ""

        // The title is capped at 10 characters plus the ellipsis string. A 15-character keyword
        // becomes its first 10 characters followed by the ellipsis.
        if (showTitle.length > 10) {
            showTitle = "${showTitle.substring(0, 10)}${getString(R.string.ellipses)}"
        }

        val fullMessage = getString(R.string.find_no_relative_results_type, showTitle, getSearchTypeLabel(searchType))
        val builder = SpannableStringBuilder(fullMessage).apply {
            // The span colours from index 5 over the title length plus two. For the title "abc" it
            // colours indices 5 to 9, with the end at 10 exclusive.
            setSpan(colorSpan, 5, 5 + showTitle.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        mEmptyTipsView.text = builder
        mStatusManager.showEmptyLayout()
    }

    /**
     * Starts as "none", which getSearchTypeLabel maps to its else branch.
     */
    private var searchType: String = "none"

    private fun getSearchTypeLabel(searchType: String?): String {
        return when (searchType) {
            "chat" -> getString(R.string.chat)
            "contact" -> getString(R.string.contact)
            else -> "内容"
        }
    }

    /**
     * Each call uses a fresh result list and disposes the previous search first, so an older
     * search that finishes late cannot replace newer results. Adding the subscription to
     * onDestroyDisposer also cancels it when the activity is destroyed. isForChat is passed only
     * to the contact search.
     */
    private fun searchAndLoad(keyword: String, isForChat: Boolean = false) {
        loadingView.setVisible(true)
        val results = ArrayList<SearchResult>()
        searchDisposable?.dispose()
        onDestroyDisposer +=
            Observable.concat(SearchRepository.searchContacts(keyword, isForChat),
                SearchRepository.getRoomContacts(keyword))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultCollector(results), Logger,
                    Action {
                        loadingView.setVisible(false)
                        if (results.isEmpty()) {
                            showEmptyTips(keyword)
                        } else {
                            mStatusManager.showSuccessLayout()
                            searchAdapter.setResults(results)
                            ActivityLifecycleUtils.hideSoftInput(this)
                        }
                    }).also { searchDisposable = it }
    }

    /**
     * Errors are only logged here, and the completion Action does not run after an error.
     */
    private object Logger : Consumer<Throwable> {
        override fun accept(t: Throwable) = Log.e("ForwardSearcherActivity", t.localizedMessage)
    }


    override fun onItemClick(userId: String) {
        // unique() yields null when no friend row has this ToFcid, which sends the click to the
        // toast branch instead of a confirm.
        val result = DatabaseHolder.INSTANCE.daoSession.friendDao.queryBuilder().where(FriendDao.Properties.ToFcid.eq(userId))
            .unique()
        if (null == result) {
            toast("请先添加好友")
        } else {
            var forwardModel = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
            forwardModel.setContact(userId)
            ForwardConfirmFragment.show(1, this.supportFragmentManager, forwardModel)
        }
    }


    override fun onChatSelected(filterType: String, matchedString: String) {
        // Re-runs the search with the matched text and isForChat set to true. filterType is not
        // used.
        searchAndLoad(matchedString, true)
    }

    override fun onItemToggle(roomId: String) {
        // Rooms skip the friend lookup that contacts go through. Otherwise this follows the same
        // flow, writing the room into the intent's payload and showing the confirm dialog.
        var forwardModel = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
        forwardModel.setRoom(roomId)
        ForwardConfirmFragment.show(1, this.supportFragmentManager, forwardModel)
    }
}
