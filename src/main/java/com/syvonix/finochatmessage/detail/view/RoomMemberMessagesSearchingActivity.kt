/*
 * Lists one user's messages in one room through paged advanceSearchMedias requests and fetches
 * more as the list is scrolled. onCreate takes the room and user ids from the extras set by start,
 * wires the adapter and endless-scroll listener, then requests the first page. startSearch fills
 * the list or shows the empty layout, while loadMore appends. Each response stores its next-batch
 * token in nextBatch and enables auto-loading only while that token is non-null. Failures from
 * either request reach handleResult through AdvanceSearchCallback.
 */
package com.syvonix.finochatmessage.detail.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.EndlessScrollListener
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.detail.adapter.MessageSearchAdapter
import kotlinx.android.synthetic.main.activity_room_member_messages_searching.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse

class RoomMemberMessagesSearchingActivity : BaseActivity() {

    companion object {

        /**
         * onCreate reads both extras back with getStringExtra under these same keys, so the key
         * strings must match there.
         */
        fun start(activity: Activity, roomId: String, userId: String) {
            activity.startActivity(Intent(activity, RoomMemberMessagesSearchingActivity::class.java)
                    .putExtra("RoomId", roomId)
                    .putExtra("UserId", userId))
        }
    }

    private lateinit var mAdapter: MessageSearchAdapter
    private lateinit var mEndlessScroll: EndlessScrollListener
    /**
     * Lazy so the status manager is built around list only on first use, after setContentView has
     * inflated it; NONE assumes main-thread access only.
     */
    private val mStatusManager: StatusLayoutManager by lazy(LazyThreadSafetyMode.NONE) {
        StatusLayoutManager.Builder(list)
                .setEmptyLayout(R.layout.sdkcommon_layout_users_preview_searcher_no_result)
                .build()
    }
    /**
     * Next-batch token from the latest response. A null value means no further pages, and loadMore
     * sends the current value to fetch the following page.
     */
    private var nextBatch: String? = ""
    private lateinit var mRoomID: String
    private lateinit var mUserId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_member_messages_searching)

        initToolBar(toolbar)
        mRoomID = intent.getStringExtra("RoomId")
        mUserId = intent.getStringExtra("UserId")
        mAdapter = MessageSearchAdapter(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mAdapter
        // Each trigger calls loadMore, which fetches whichever page nextBatch names at that
        // moment.
        mEndlessScroll = EndlessScrollListener(list.layoutManager!!, { _, _, _ -> loadMore() }, 5, 4)
        list.addOnScrollListener(mEndlessScroll)

        startSearch("")
    }

    private fun startSearch(keyword: String) {
        val sessionManager = ServiceLocator.getInstance().sessionManager
        val session = sessionManager.getCurrentSession()

        // Passing null as the batch token asks for the first page, with 20 results per request.
        session!!.advanceSearchMedias(
                null,
                mRoomID,
                mUserId,
                "",
                null,
                20,
                object : AdvanceSearchCallback() {
                    override fun handleResponse(info: AdvanceSearchResponse) {
                        loadingView.setVisible(false)

                        // A missing category, event group or result list is treated as an empty
                        // page.
                        val results = info.searchCategories?.roomEvents?.results ?: ArrayList()
                        nextBatch = info.searchCategories?.roomEvents?.nextBatch
                        // With no token left, auto-loading is switched off so that reaching the
                        // end of the list sends no further requests.
                        mEndlessScroll.setAutoLoadEnabled(nextBatch != null)
                        if (results.isNotEmpty()) {
                            // The first page goes through setMessages; later pages use
                            // appendMessages in loadMore.
                            mAdapter.setMessages(results)
                        } else {
                            showEmptyView()
                        }
                    }
                }
        )
    }

    private fun loadMore() {
        loadingView.setVisible(true)

        val sessionManager = ServiceLocator.getInstance().sessionManager
        val session = sessionManager.getCurrentSession()

        session!!.advanceSearchMedias(
                null,
                mRoomID,
                mUserId,
                "",
                nextBatch,
                20,
                object : AdvanceSearchCallback() {
                    override fun handleResponse(info: AdvanceSearchResponse) {
                        loadingView.setVisible(false)

                        val results = info.searchCategories?.roomEvents?.results ?: ArrayList()
                        nextBatch = info.searchCategories?.roomEvents?.nextBatch
                        mEndlessScroll.setAutoLoadEnabled(nextBatch != null)
                        if (results.isNotEmpty()) {
                            // An empty later page leaves the list unchanged and shows no empty
                            // layout, since the earlier results remain.
                            mAdapter.appendMessages(results)
                        }
                    }
                }
        )
    }

    private fun showEmptyView() {
        mStatusManager.emptyLayout.findViewById<TextView>(R.id.text).setText("没有找到相关内容")
        mStatusManager.showEmptyLayout()
    }

    // Shared error handling for the search requests; successful responses go to handleResponse.
    private abstract inner class AdvanceSearchCallback : ApiCallback<AdvanceSearchResponse> {
        override fun onSuccess(i: AdvanceSearchResponse) {
            handleResponse(i)
        }

        abstract fun handleResponse(info: AdvanceSearchResponse)

        /**
         * e is nullable, so toString yields the text null when no error object arrives; that text
         * is then logged at verbose level.
         */
        override fun onMatrixError(e: MatrixError?) {
            handleResult(null, e.toString())
        }

        override fun onNetworkError(e: Exception) {
            handleResult(e, null)
        }

        override fun onUnexpectedError(e: Exception) {
            handleResult(e, null)
        }

    }

    /**
     * Callers pass one of the two arguments. Exceptions are logged as errors and Matrix error text
     * at verbose level; with both null, only the loading view is hidden.
     */
    private fun handleResult(e: Exception?, s: String?) {
        loadingView.setVisible(false)

        if (e != null) {
            AppLogger.logger.logErrorWithThrowable("MemberMessagesSearching", "getResult", e)
        } else if (s != null) {
            AppLogger.logger.logVerbose("MemberMessagesSearching", "getResult: $s")
        }
    }
}
