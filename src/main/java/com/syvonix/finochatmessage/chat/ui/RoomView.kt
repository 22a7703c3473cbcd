/*
 * Displays a chat room's event timeline in a bottom-stacked RecyclerView and keeps that list
 * paged, updated and scrolled as events arrive, are sent, redacted or deleted. onCreateView reads
 * the arguments and picks either the room's live timeline or an EventTimeline built around a
 * focused event. It then builds the adapter and starts a MessagesService, whose listener callbacks
 * (onInitialMessagesLoaded, onTimelineEvent, onEventSent and the rest) feed rows into the adapter.
 * Scroll gestures drive backPaginate and forwardPaginate2, which share the flags initialSyncing,
 * backPaginating, forwardPaginating and two locks, so each direction's results are applied while
 * the other is locked. onActivityCreated must run after onCreateView, because it calls
 * loadInitialMessages on the service created there.
 */
package com.syvonix.finochatmessage.chat.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearSmoothScroller
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.message.MessageSender
import com.syvonix.finochat.repository.message.MessagesService
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.action.MessageItemListener
import com.syvonix.finochatmessage.chat.adapter.BaseMessageAdapter
import com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.EventTimeline
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomPreviewData
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.data.store.IMXStore
import org.gallarel.androidsdk.db.MXMediasCache
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.EventDisplay
import org.gallarel.androidsdk.util.JsonUtils

/**
 * Implements MessageSender.SendCallback and MessagesService.MessagesListener, so the sender and
 * service created in onCreateView report their results back to this fragment.
 */
class RoomView : DisposableFragment(),MessageSender.SendCallback,MessagesService.MessagesListener {
    companion object Factory {
        private const val LOG_TAG = "MessageListFragment"

        private const val ARG_MATRIX_ID = "MessageListFragment.ARG_MATRIX_ID"
        private const val ARG_LAYOUT_ID = "MessageListFragment.ARG_LAYOUT_ID"
        private const val ARG_ROOM_ID = "MessageListFragment.ARG_ROOM_ID"

        private const val ARG_EVENT_ID = "MessageListFragment.ARG_EVENT_ID"
        private const val ARG_PREVIEW_MODE_ID = "MessageListFragment.ARG_PREVIEW_MODE_ID"

        private const val PREVIEW_MODE_READ_ONLY = "PREVIEW_MODE_READ_ONLY"
        private const val PREVIEW_MODE_UNREAD_MESSAGE = "PREVIEW_MODE_UNREAD_MESSAGE"

        /**
         * A null or empty eventId gives a live-timeline view. A non-empty one makes onCreateView
         * build an EventTimeline centred on that event.
         */
        fun newInstance(matrixId: String, roomId: String, layoutId: Int,eventId: String?): RoomView {
            val view = RoomView()
            view.arguments = buildArguments(matrixId, roomId, layoutId,eventId)
            return view
        }

        /**
         * onCreateView reads these keys back. The layoutId is inflated as the fragment's view, so
         * that layout must contain R.id.listView_messages for setupRecyclerView to find.
         */
        fun buildArguments(matrixId: String, roomId: String, layoutId: Int,eventId: String?): Bundle {
            val args = Bundle()
            args.putString(ARG_ROOM_ID, roomId)
            args.putInt(ARG_LAYOUT_ID, layoutId)
            args.putString(ARG_MATRIX_ID, matrixId)
            args.putString(ARG_EVENT_ID, eventId)
            return args
        }
    }

    /**
     * Unlocks forward pagination and ends the initial-sync state, then sets the adapter on the
     * list again so every row is rebound. It does nothing when the activity is gone or finishing.
     */
    override fun onTimelineReady() {
        if (activity != null && !activity!!.isFinishing) {
            if (activity == null) {
                return
            }
            forwardPaginationLocked = false
            initialSyncing = false
            messageAdapter.notifyDataSetChanged()
            messageListView.adapter = messageAdapter
        }
    }


    /**
     * The host activity may implement this; onAttach picks it up with a safe cast.
     * onEventDisplayed follows each row added by appendEvent or onEventSent, onEventUpdated
     * follows every onEventSent, and onTimelineReady ends onInitialMessagesLoaded.
     */
    interface BottomListener {
        fun onTimelineReady()
        fun onEventDisplayed(event: Event)
        fun onEventUpdated(event: Event)
    }

    protected var timelineListener: BottomListener? = null



    /**
     * getRoomPreviewData looks this up on the activity the first time it is needed and caches it.
     */
    interface RoomPreviewProvider {
        val previewData: RoomPreviewData
    }

    private var roomPreviewProvider: RoomPreviewProvider? = null


    /**
     * Fed by the touch listener and scrollListener. onScrollIdle comes from the layout-change
     * listener when the list is resized by more than 80dp after the initial sync.
     */
    interface ChatPresenterObserver {
        fun onTouchEvent(event: MotionEvent)

        fun onScrollStateChanged(newState: Int)

        fun onScrolled(firstVisibleItem: Int, last: Int, total: Int)

        /**
         * Receives true when the last row's bottom edge lies within the list's height.
         */
        fun onLatestEventDisplayed(palyed: Boolean)
        fun onScrollIdle()
    }

    protected var scrollCallback: ChatPresenterObserver? = null

    /**
     * The direction is BACK_PAGINATE for the top loader or FORWORD_PAGINATE for the bottom loader;
     * show turns it on or off.
     */
    interface ChatPresenterCallback {
        fun setLoadingState(direction: Int, show: Boolean)

        companion object LoadingIndicatorHolder {
            const val BACK_PAGINATE = 0
            const val FORWORD_PAGINATE = 1
        }
    }

    protected var loadingIndicator: ChatPresenterCallback? = null

    /**
     * Only true while the user is dragging, and reset to false on every other scroll state.
     */
    var pendingScrollToBottom = false
    /**
     * Set when backPaginate is asked to run while the fragment isn't resumed. onResume then clears
     * it and runs backPaginate(true).
     */
    private var pendingBackPaginate = false
    lateinit var messageListView: RecyclerView
    lateinit var messageAdapter: BaseMessageAdapter<*>
        protected set
    lateinit var messageListLayoutManager: LinearLayoutManager
    protected lateinit var uiHandler: Handler
    protected lateinit var matrixId: String
    protected lateinit var room: Room
    protected lateinit var roomId: String
    protected lateinit var dataStore: IMXStore
    protected lateinit var session: MXSession
    /**
     * This is either the room's live timeline or a focused timeline from onCreateView. Pagination,
     * redaction and row insertion all branch on its isLiveTimeline.
     */
    override lateinit var eventTimeLine: EventTimeline

    /**
     * Created in onCreateView with this fragment as listener, resumed in onResume, and detached
     * and released in onDestroyView.
     */
    lateinit private var messagesService: MessagesService
    lateinit var messageSendService: MessageSender
        private set

    /**
     * onCreateView sets this from showAllEventsDefault, which is true, so isDisplayableEvent
     * accepts every event type.
     */
    private var showAllEvents: Boolean = true

    fun refreshAdapter() {
        messageAdapter.notifyDataSetChanged()
    }


    /**
     * Called from onCreateView before messageAdapter is assigned. The listeners below only read
     * messageAdapter when they fire.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView(view: View) {
        // With change animations off, notifyItemChanged (for example after decryption) rebinds the
        // row in place without a cross-fade.
        val itemAnimator = DefaultItemAnimator().apply { this.setSupportsChangeAnimations(false) }
        messageListView = view.findViewById(R.id.listView_messages)
        messageListView.itemAnimator = itemAnimator

        // smoothScrollToPosition is overridden so that programmatic smooth scrolls use a scroller
        // with a bounded duration.
        messageListLayoutManager = object : LinearLayoutManager(activity, LinearLayout.VERTICAL, false) {
            override fun smoothScrollToPosition(g: RecyclerView, t: RecyclerView.State?, i: Int) {
                val smoothScroller = object : LinearSmoothScroller(g.context) {

                    // caps the scroll duration computed for long distances
                    override fun calculateTimeForScrolling(dx: Int): Int {
                        // Example: a 12000 px distance is timed as if it were 2000 px, while 5000
                        // px is timed as is, so long jumps through history finish quickly.
                        return super.calculateTimeForScrolling(if (dx > 8000) 2000 else dx)
                    }

                    // Delegates to the outer layout manager, which tells the scroller whether the
                    // target lies above or below.
                    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                        return messageListLayoutManager.computeScrollVectorForPosition(targetPosition)
                    }
                }
                smoothScroller.targetPosition = i
                startSmoothScroll(smoothScroller)
            }


        }

        // Rows fill from the bottom, so a short conversation sits against the bottom edge, next to
        // the input.
        messageListLayoutManager.stackFromEnd = true
        messageListView.layoutManager = messageListLayoutManager
        // Reacts to the list being resized, for example when the keyboard opens, but only while
        // autoScrollEnabled is true.
        messageListView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(mView: View, l: Int, t: Int, r: Int, b: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (autoScrollEnabled) {
                    // Adds the top and bottom shifts before taking the absolute value. Example:
                    // bottom moves up 300 px with the top unchanged, so diff = 300.
                    val diff = Math.abs(t - oldTop + (b - oldBottom))

                    // Live views (no focusEventId) scroll to the end on any resize above 10dp.
                    // Focused views skip this so the focused event stays put, and only report
                    // onScrollIdle for resizes above 80dp once initialSyncing is false.
                    if (focusEventId == null && diff > activity.dip(10)) {
                        messageListView.smoothScrollToPosition(messageAdapter.itemCount)
                    } else if (!initialSyncing && diff > activity.dip(80)) {
                        scrollCallback?.onScrollIdle()
                    }
                }

            }
        })

        // Reports every touch to the observer. If the adapter holds a row with active text
        // selection and the touch lands outside that row's msg_body, the selection is cleared and
        // the holder released. Returning false lets the list still scroll on the same gesture.
        messageListView.setOnTouchListener { view, motionEvent ->
            scrollCallback?.onTouchEvent(motionEvent)
            val holder = messageAdapter.getHolderCallback()
            if (holder != null) {
                val viewT = holder.itemView.findViewById(R.id.msg_body) as View
                val location = IntArray(2)
                viewT.getLocationOnScreen(location)

                // The bounds are built from on-screen coordinates because rawX and rawY are screen
                // coordinates too.
                val rect = Rect(location[0], location[1],
                        location[0] + viewT.width, location[1] + viewT.height)

                val inThisView = rect.contains(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())

                if (!inThisView) {
                    holder.selectionHelper?.clearSelection()
                    messageAdapter.setHolderCallback(null)
                }
            }
            false
        }
        messageListView.isNestedScrollingEnabled = false
    }



    /**
     * Registered on the live room in onResume and removed in onPause. Work is posted to the main
     * looper, so the adapter is only changed on the UI thread. The decrypted event replaces the
     * event in its row and only that index is redrawn; unknown ids are ignored.
     */
    private val eventListener = object : MXEventListener() {
        override fun onEventDecrypted(event: Event?) {
            uiHandler.post {
                val row = messageAdapter.findRowById(event?.eventId)
                if (row != null && event != null) {
                    row.updateEvent(event)
                    messageAdapter.notifyItemChanged(messageAdapter.indexOfRow(row))
                }
            }
        }
    }


    /**
     * Stays true until the first history fill finishes. While true, backPaginate refuses to run
     * and large resizes don't trigger onScrollIdle.
     */
    protected var initialSyncing = true // used at the fragment opening
    private var backPaginating = false
    private var forwardPaginating = false
    /**
     * Set by a forward pagination while its results are applied, and cleared once they are done.
     */
    private var backPaginationLocked = false
    /**
     * Starts true, so no forward pagination happens until onTimelineReady, onReadyToDisplay,
     * resetPagination or a back-pagination result unlocks it. backPaginate sets it again while it
     * applies its own results.
     */
    private var forwardPaginationLocked = true
    /**
     * Restored from saved state only for the same room. onActivityCreated tells
     * loadInitialMessages whether it differs from -1.
     */
    private var firstVisibleRow: Int = -1
    /**
     * -1 means no pending position. setPendingScrollPosition sets it and onInitialMessagesLoaded
     * consumes it.
     */
    private var pendingScrollPosition: Int = -1
    /**
     * onScrolled resets this to -12345678 and then stores the top of the first attached child. A
     * non-fill backPaginate repositions the list only while the reset value is still here.
     */
    private var scrollOffset = -12345678

    /**
     * Registered at most once, through addScrollListenerOnce, after the initial fill or when
     * history runs out. Until then, scrolling starts no pagination.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // i is the first visible position, i1 the visible count and i2 the total. Example: first
        // 40, 10 visible, total 50 gives 50 >= 50, so child 9's bottom is compared with the list
        // height. Each observer call is wrapped, so an exception thrown by the host is logged and
        // scrolling carries on.
        private fun manageScrollListener(view: RecyclerView?, i: Int, i1: Int, i2: Int) {
            if (scrollCallback != null) {
                try {
                    scrollCallback!!.onScrolled(i, i1, i2)
                } catch (e: Exception) {
                    AppLogger.logVerbose(LOG_TAG, "## manageScrollListener : onScroll failed " + e.message)
                }
                var isLastAtBottom = false

                if (i + i1 >= i2) {
                    val lastVisibleItemView = view!!.getChildAt(i1 - 1)
                    if (null != lastVisibleItemView) {
                        isLastAtBottom = lastVisibleItemView.top + lastVisibleItemView.height <= view.getHeight()
                    }
                }

                try {
                    scrollCallback!!.onLatestEventDisplayed(isLastAtBottom)
                } catch (e: Exception) {
                    AppLogger.logVerbose(LOG_TAG, "## manageScrollListener : onLatestEventDisplay failed " + e.message)
                }

            }

        }

        // Pages are requested only when a drag starts. Example with 100 rows: first 5, last 15
        // gives 15+10 < 100 and 5 < 10, so history is requested; last 95 gives 105 >= 100, so
        // forwardPaginate2 runs.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            pendingScrollToBottom = (newState == RecyclerView.SCROLL_STATE_DRAGGING)

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                val firstVisibleItem = messageListLayoutManager.findFirstVisibleItemPosition()
                val lastVisibleItem = messageListLayoutManager.findLastVisibleItemPosition()
                val count = messageAdapter.itemCount

                if (count > 0) {
                    // isDirectRoom comes from RoomHelper.isFirstLoadMessage in onCreateView.
                    if (isDirectRoom) {
                        if (lastVisibleItem + 10 < count) {
                            if (firstVisibleItem < 10) {
                                AppLogger.logInfo(LOG_TAG, "onScrollStateChanged - request history 1")
                                backPaginate(false)
                            }
                        } else {
                            AppLogger.logInfo(LOG_TAG, "onScrollStateChanged - forwardPaginate 1")
                            forwardPaginate2()

                        }
                    } else {
                        // In a non-direct room, a list of exactly 2 rows always asks for history
                        // on drag. An empty list asks for history in either kind of room.
                        if (count == 2) {
                            AppLogger.logInfo(LOG_TAG, "onScrollStateChanged - request history 2")
                            backPaginate(false)
                        } else if (lastVisibleItem + 10 < count) {
                            if (firstVisibleItem < 10) {
                                AppLogger.logInfo(LOG_TAG, "onScrollStateChanged - request history 3")
                                backPaginate(false)
                            }
                        } else {
                            AppLogger.logInfo(LOG_TAG, "onScrollStateChanged - forwardPaginate 2")
                            forwardPaginate2()
                        }
                    }
                } else {
                    AppLogger.logInfo(LOG_TAG, "onScrollStateChanged - request history 4")
                    backPaginate(false)
                }


            }


            // The observer hears the new state after the paging decision, whether or not a page
            // was requested.
            if (scrollCallback != null) {

                try {
                    scrollCallback!!.onScrollStateChanged(newState)

                } catch (e: Exception) {
                    AppLogger.logVerbose(LOG_TAG, "## manageScrollListener : onScrollStateChanged failed " + e.message)
                }

            }


        }

        // Runs on every scroll step. Near the top (first < 10), when not every row is visible, it
        // pages back; near the end, it pages forward. Example: first 3, 8 visible, 60 total pages
        // back; first 45, 8 visible, 60 total gives 63 >= 60 and pages forward.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            scrollOffset = -12345678

            val firstVisibleItem = messageListLayoutManager.findFirstVisibleItemPosition()
            val lastVisibleItem = messageListLayoutManager.findLastVisibleItemPosition()
            val visibleItemCount = lastVisibleItem - firstVisibleItem + 1
            val totalItemCount = messageListLayoutManager.itemCount

            val currComponent = messageListView.getChildAt(0)
            if (null != currComponent) {
                scrollOffset = currComponent.top
            }

            if (firstVisibleItem < 10 && visibleItemCount != totalItemCount && visibleItemCount != 0) {
                // Non-direct rooms with 2 rows or fewer never page back from a scroll step.
                if (isDirectRoom || totalItemCount > 2) {
                    backPaginate(false)
                }

            } else if (firstVisibleItem + visibleItemCount + 10 >= totalItemCount) {
                forwardPaginate2()
            }

            manageScrollListener(recyclerView, firstVisibleItem, visibleItemCount, totalItemCount)
        }
    }

    /**
     * startCount is the adapter size when the request began, so rows added by this page are
     * counted as the difference from it.
     */
    inner class ForwardPaginateCallback(private val startCount: Int) : ApiCallback<Int> {
        /**
         * Also used on success with null, because it is the one place that ends a forward page: it
         * clears the in-progress flag and hides the bottom loader.
         */
        private fun reportForwardError(errorMessage: String?) {
            if (errorMessage != null) {
                AppLogger.logVerbose(LOG_TAG, "forwardPaginate fails : $errorMessage")
            }
            setForwardPaginating(false)
            hideBottomLoader()
        }

        /**
         * Posted to the list, so it runs after the list has processed the insertion notice. It
         * then logs the count and lets back pagination run again.
         */
        inner class ForwardPaginateRunnable : Runnable {
            override fun run() {
                val eventCount = messageAdapter.itemCount - startCount
                AppLogger.logInfo(LOG_TAG, "forwardPaginate ends with " + eventCount + " new items.")
                reportForwardError(null)
                backPaginationLocked = false
            }
        }

        /**
         * Back pagination is locked while new rows are applied. A null or non-zero result notifies
         * the inserted range; example: startCount 50 and now 58 rows notifies positions 50 to 57.
         * Zero ends at once and unlocks.
         */
        fun onPaginationResult(add: Int?) {

            val firstVisibleRow = messageListLayoutManager.findFirstVisibleItemPosition()
            var remainingEvents = 0

            backPaginationLocked = true
            if (add == null || add != 0) {
                remainingEvents = messageAdapter.itemCount - startCount
                messageAdapter.notifyItemRangeInserted(startCount, remainingEvents)
                messageListView.post(ForwardPaginateRunnable())
            } else {
                AppLogger.logInfo(LOG_TAG, "forwardPaginate ends : nothing to add")
                reportForwardError(null)
                backPaginationLocked = false
            }

        }

        /**
         * Errors end the page through reportForwardError. They don't touch backPaginationLocked,
         * which is only set in onPaginationResult.
         */
        override fun onMatrixError(e: MatrixError) {
            reportForwardError(e.localizedMessage)
        }

        override fun onNetworkError(e: Exception) {
            reportForwardError(e.localizedMessage)
        }

        override fun onSuccess(o: Int?) {
            onPaginationResult(o)
        }

        override fun onUnexpectedError(e: Exception) {
            reportForwardError(e.localizedMessage)
        }
    }

    /**
     * Checks run in a fixed order: the lock, the live timeline (which only pages back here), a
     * page already running, and a resumed fragment. eventTimeLine.forwardPaginate returns whether
     * a request actually started, and that value becomes forwardPaginating. Every refused case is
     * logged.
     */
    private fun forwardPaginate2() {

        val errorMessage: String
        if (forwardPaginationLocked) {
            errorMessage = "The forward pagination is locked."

        } else if (eventTimeLine.isLiveTimeline) {
            errorMessage = "The forward pagination is not supported for the live timeline."

        } else if (forwardPaginating) {
            errorMessage = "A forward pagination is in progress, please wait."

        } else if (isResumed) {
            showBottomLoader()
            val count = messageAdapter.itemCount
            forwardPaginating = eventTimeLine.forwardPaginate(ForwardPaginateCallback(count))
            if (forwardPaginating) {
                AppLogger.logInfo(LOG_TAG, "forwardPaginate starts")
                showBottomLoader()
            } else {
                hideBottomLoader()
                AppLogger.logInfo(LOG_TAG, "forwardPaginate nothing to do")
            }

            return
        } else {
            errorMessage = "ignore forward pagination because the fragment is not active"

        }

        AppLogger.logInfo(LOG_TAG, errorMessage)
    }


    /**
     * Called from onPause. It cancels any request, clears every flag, unlocks both directions and
     * hides all loaders, so when the fragment resumes initialSyncing no longer blocks
     * backPaginate.
     */
    private fun resetPagination() {
        eventTimeLine.cancelPaginationRequest()
        initialSyncing = false
        backPaginating = false
        forwardPaginating = false
        backPaginationLocked = false
        forwardPaginationLocked = false
        hideTopLoader()
        hideLoader()
        hideBottomLoader()
    }


    /**
     * An Exception and a MatrixError each get their own toast. Only while an activity is attached
     * are the loaders hidden and backPaginating cleared.
     */
    private fun handleError(error: Any) {
        val activity = activity
        if (null != activity) {
            if (error is Exception) {
                AppLogger.logVerbose(LOG_TAG, "Network error: " + error.message)
                Toast.makeText(activity, activity.getString(org.gallarel.androidsdk.R.string.network_error), Toast.LENGTH_SHORT).show()
            } else if (error is MatrixError) {
                AppLogger.logVerbose(LOG_TAG, "Matrix error : " + error.errcode + " - " + error.localizedMessage)
                Toast.makeText(activity, activity.getString(org.gallarel.androidsdk.R.string.matrix_error) + " : " + error.localizedMessage, Toast.LENGTH_SHORT).show()
            }

            hideLoader()
            hideBottomLoader()
            AppLogger.logInfo(LOG_TAG, "requestHistory failed $error")
            backPaginating = false
        }
    }


    /**
     * fill=true is the initial fill: it keeps loading while the top 10 rows are in view and jumps
     * to the last row. fill=false serves user scrolling and keeps the reading position. When the
     * service can't page back, the scroll listener is still added so forward paging keeps working.
     * A call made while the fragment isn't resumed is deferred through pendingBackPaginate.
     */
    fun backPaginate(fill: Boolean) {

        val errorMessage: String

        if (backPaginating) {
            errorMessage = "backPaginate is in progress : please wait"
        } else if (initialSyncing) {
            errorMessage = "backPaginate : an initial sync is in progress"
        } else if (backPaginationLocked) {
            errorMessage = "backPaginate : The back pagination is locked."
        } else if (!messagesService.canBackPaginate()) {
            errorMessage = "backPaginate : cannot back paginating again"
            addScrollListenerOnce()
        } else if (isResumed) {
            // Captured before the request, so onPaginated can count the rows this page added.
            val count = messageAdapter.itemCount
            // True only when the service actually started a request.
            backPaginating = messagesService.backPaginate(object : SimpleApiCallback<Int>(activity) {
                override fun onSuccess(eventCount: Int?) {
                    onPaginated(eventCount)
                }

                override fun onNetworkError(e: Exception) {
                    handleError(e)
                }

                override fun onMatrixError(e: MatrixError) {
                    handleError(e)
                }

                override fun onUnexpectedError(e: Exception) {
                    handleError(e)
                }

                private fun onPaginated(eventCount: Int?) {
                    // Posted to the list, so the count is read on the UI thread after the new rows
                    // have been queued.
                    messageListView.post(Runnable {

                        // Forward pagination stays locked while the list is repositioned.
                        forwardPaginationLocked = true
                        val addCount = messageAdapter.itemCount - count

                        AppLogger.logInfo(LOG_TAG, "backPaginate : ends with " + addCount + " new items (total : " + messageAdapter.itemCount + ")")

                        if (addCount != 0) {
                            // update the position if some events have been added
                            val jumpPosition = if (fill) {
                                messageAdapter.itemCount - 1
                            } else {
                                messageListLayoutManager.findFirstVisibleItemPosition() + addCount
                            }

                            AppLogger.logInfo(LOG_TAG, "backPaginate : jump to $jumpPosition")
                            // Without fill, the jump only happens while scrollOffset still holds
                            // the reset value, meaning no first child was measured since the last
                            // scroll.
                            if (fill || -12345678 == scrollOffset) {
                                messageListLayoutManager.scrollToPosition(jumpPosition)
                            }
                        }

                        // More history remains. An empty page retries at once. A fill continues
                        // while the list is visible and its top 10 rows show; otherwise the fill
                        // ends initial sync. A user-driven page just hides the loader.
                        if (messagesService.canBackPaginate()) {
                            AppLogger.logInfo(LOG_TAG, "backPaginate again")
                            forwardPaginationLocked = false
                            setBackPaginating(false)

                            if (addCount == 0) {
                                AppLogger.logInfo(LOG_TAG, "backPaginate again because there was nothing in the current chunk")
                                backPaginate(fill)
                            } else if (fill) {
                                if (messageListView.getVisibility() == View.VISIBLE && messageListLayoutManager.findFirstVisibleItemPosition() < 10) {
                                    AppLogger.logInfo(LOG_TAG, "backPaginate : fill history")
                                    backPaginate(fill)
                                } else {
                                    AppLogger.logInfo(LOG_TAG, "backPaginate : history should be filled")
                                    hideLoader()
                                    initialSyncing = false
                                    addScrollListenerOnce()
                                }
                            } else {
                                hideLoader()
                            }
                        } else {
                            // History is exhausted, so everything is unlocked and scroll paging
                            // becomes possible.
                            AppLogger.logInfo(LOG_TAG, "no more backPaginate")

                            addScrollListenerOnce()

                            hideLoader()
                            setBackPaginating(false)
                            forwardPaginationLocked = false
                        }
                    })

                }
            })

            // The top loader is shown only when a request started and an activity is attached.
            if (backPaginating && null != activity) {
                AppLogger.logInfo(LOG_TAG, "backPaginate : starts")
                showBackPaginationLoader()
            } else {
                AppLogger.logInfo(LOG_TAG, "requestHistory : nothing to do")
            }

            return
        } else {
            errorMessage = "backPaginate : the fragment is not anymore active"
            pendingBackPaginate = true
        }


        AppLogger.logInfo(LOG_TAG, errorMessage)


    }


    /**
     * Returns null for an index at or past the row count. A negative index is passed on to
     * getRowAt.
     */
    fun getEventAt(index: Int): Event? {
        return if (messageAdapter.itemCount > index) {
            val messageRow = messageAdapter.getRowAt(index)
            messageRow.event
        } else {
            null
        }
    }

    /**
     * The activity is cast once and the result cached. An activity that doesn't implement
     * RoomPreviewProvider yields null, and so does a detached fragment.
     */
    override fun getRoomPreviewData(): RoomPreviewData? {
        if (activity != null) {
            if (roomPreviewProvider == null) {
                try {
                    roomPreviewProvider = activity as RoomPreviewProvider
                } catch (cce: ClassCastException) {
                    AppLogger.logVerbose(LOG_TAG, "getRoomPreviewData failed with " + cce.localizedMessage)
                }

            }

            return if (roomPreviewProvider != null) roomPreviewProvider!!.previewData else null
        }

        return null
    }


    /**
     * If the store no longer has the redacted event, its row is removed. Otherwise the row gets
     * the pruned event and is removed when the pruned content is empty or has no textual display.
     * The redaction event itself is then added as its own row.
     */
    private fun applyRedaction(event: Event, roomState: RoomState) {
        val redactEvent = messageAdapter.findRowById(event.redacts)

        if (null != redactEvent) {
            val dataHandler = session.dataHandler
            val prunedEvent = dataHandler.store.getEvent(event.redacts, event.roomId)

            if (null == prunedEvent) {
                messageAdapter.removeRowById(event.redacts)
            } else {
                // refresh only if the redacted event is displayable
                redactEvent.updateEvent(prunedEvent)

                val ev = redactEvent.event
                val contentJson = ev.contentAsJsonObject
                // A null content object makes entrySet() null here, so the row is removed.
                var shouldRemove = contentJson?.entrySet() == null || contentJson.entrySet().size == 0

                if (!shouldRemove) {
                    // The text check needs a Context, so it is skipped while detached; then only
                    // the JSON check decides.
                    activity?.let {
                        val textualDisplay = EventDisplay(it, prunedEvent, roomState).textualDisplay
                        shouldRemove = TextUtils.isEmpty(textualDisplay)
                    }
                }

                if (shouldRemove) {
                    messageAdapter.removeRowById(prunedEvent.eventId)
                }
            }
        }

        // add the redaction event to be displayed as an unique line
        if (isDisplayableEvent(event) && null != event.eventId) {
            // isLiveTimeline is passed as the second argument to addRowWithNotify, so live and
            // focused timelines may insert differently.
            messageAdapter.addRowWithNotify(MessageRow(event, roomState),eventTimeLine.isLiveTimeline)
        }
    }


    /**
     * Read from the session manager on each access.
     */
    private val mediaCache: MXMediasCache
        get() {
            val sessionManager = ServiceLocator.getInstance().sessionManager
            return sessionManager.mediaCache
        }

    /**
     * Adds the row through addRow, not addRowWithNotify.
     */
    override fun onMessageAdded(messageRow: MessageRow) {
        messageAdapter.addRow(messageRow)
    }

    private fun appendEvent(event: Event, roomState: RoomState) {

        // An echo is matched by the unsigned transaction_id of the incoming event, which is the id
        // of the locally added row.
        val preEventId = event.unsigned?.transaction_id
        if (preEventId != null && messageAdapter.findRowById(preEventId) != null) {//要发的消息已经在list，说明远端先版本进来了，更新要发那条数据
            AppLogger.logDebug(LOG_TAG,"onEvent already exist, update pre event")
            messageAdapter.updateRowForEvent(event,preEventId)
        } else {
            val messageRow = MessageRow(event, roomState)
            messageAdapter.addRowWithNotify(messageRow,eventTimeLine.isLiveTimeline)
        }
        timelineListener?.onEventDisplayed(event)
    }

    private val showAllEventsDefault = true

    /**
     * hideLoader and hideTopLoader both switch off the BACK_PAGINATE loader, and showTopLoader and
     * showBackPaginationLoader both switch it on.
     */
    fun hideBottomLoader() {
        loadingIndicator?.setLoadingState(ChatPresenterCallback.FORWORD_PAGINATE, false)

    }

    /**
     * Consumed by the next onInitialMessagesLoaded, which scrolls there and resets it to -1.
     */
    fun setPendingScrollPosition(pos: Int) {
        pendingScrollPosition = pos
    }

    override fun onEventDeleted(id: String) {
        messageAdapter.removeRowById(id)
    }

    /**
     * A direct room jumps to the bottom; other rooms only redraw the last row (index -1 when the
     * list is empty).
     */
    override fun onMembersUpdated(role: List<String>?) {
        if (room.state.is_direct) {
            messageAdapter.scrollToBottom()
        } else {
            messageAdapter.notifyItemChanged(messageAdapter.itemCount - 1)

        }
    }

    fun showBackPaginationLoader() {
        loadingIndicator?.setLoadingState(ChatPresenterCallback.BACK_PAGINATE, true)
    }


    fun showBottomLoader() {
        loadingIndicator?.setLoadingState(ChatPresenterCallback.FORWORD_PAGINATE, true)
    }

    fun hideLoader(){
        loadingIndicator?.setLoadingState(ChatPresenterCallback.BACK_PAGINATE, false)
    }

    override fun showTopLoader() {
        loadingIndicator?.setLoadingState(ChatPresenterCallback.BACK_PAGINATE, true)
    }

    override fun hideTopLoader() {
        loadingIndicator?.setLoadingState(ChatPresenterCallback.BACK_PAGINATE, false)
    }

    /**
     * Overwritten in onCreateView from RoomHelper.isFirstLoadMessage(room). It selects which
     * paging thresholds scrollListener uses.
     */
    private var isDirectRoom: Boolean = true

    protected fun setBackPaginating(v: Boolean) {
        backPaginating = v
    }

    protected fun setForwardPaginating(v: Boolean) {
        forwardPaginating = v
    }

    /**
     * event must be non-null. If it isn't in the adapter yet and is displayable, it replaces the
     * local row under prevEventId, which must then be non-null, or is added as a new row. If it is
     * already present, the local row under prevEventId is removed (an empty id when null).
     * onEventUpdated fires in every case.
     */
    override fun onEventSent(event: Event?, prevEventId: String?) {
        AppLogger.logInfo(LOG_TAG,"onEventSent:eventId：${event!!.eventId},preEventId:$prevEventId")
        if(messageAdapter.findRowById(event.eventId)==null&&isDisplayableEvent(event)){//判断此事件已经添加到adapter
            if (messageAdapter.findRowById(prevEventId!!) != null) {
                AppLogger.logInfo(LOG_TAG,"onEventSent update preEvent")
                messageAdapter.updateRowForEvent(event,prevEventId)
            } else {
                AppLogger.logVerbose(LOG_TAG,"onEventSent cann't find preEvent, add new row,event:${event.eventId}")
                val eventRoomState = room.state
                messageAdapter.addRowWithNotify(MessageRow(event, eventRoomState),true)
            }
            timelineListener?.onEventDisplayed(event)
        }else{
            AppLogger.logDebug(LOG_TAG,"onEventSent:event already add , remove prevEvent")
            messageAdapter.removeRowById(prevEventId ?: "")
        }
        timelineListener?.onEventUpdated(event)
    }

    override fun onEventSendStateChanged(event: Event) {
        // Events that reached SENT are ignored. Otherwise a null content removes the row by id.
        if(event.mSentState != Event.SentState.SENT){
            val row = messageAdapter.findRowById(event.eventId)
            if(event.content==null){
                messageAdapter.removeRowById(event.eventId)
            }else if(row!=null){
                //如果有此事件只移除
                messageAdapter.removeRow(row)
            }else{
                //没有，添加一条显示失败信息
                val eventRoomState = room.state
                messageAdapter.addRowWithNotify(MessageRow(event, eventRoomState),true)
            }
        }
    }

    /**
     * A changed row is removed from the adapter, not redrawn.
     */
    override fun onRowChanged(row: MessageRow?) {
        messageAdapter.removeRow(row)
    }

    /**
     * Forward events go through redaction handling and ConvoMessage routing before any row is
     * added; backward (history) events are prepended. Whenever the focused event appears, its
     * server timestamp is recorded.
     */
    override fun onTimelineEvent(event: Event, direction: EventTimeline.Direction, roomState: RoomState) {
        if (TextUtils.equals(event.eventId, focusEventId)) {
            focusEventTimestamp = event.originServerTs
        }

        // Parsed before branching, because both directions inspect the ConvoMessage layout.
        val message: Message = JsonUtils.toMessage(event.content)

        if (direction == EventTimeline.Direction.FORWARDS) {

            if (Event.EVENT_TYPE_REDACTION == event.type) {
                applyRedaction(event, roomState)

            } else if (isDisplayableEvent(event)) {

                // Three ConvoMessage layouts are routed to RoomActivity and never become rows:
                // layout type "assist", "simple" with display "notice", and display "fixed". They
                // return early even when the activity isn't a RoomActivity.
                if(message is ConvoMessage){
                    //处理message.layout == assist 的消息，在注入列表之外进行展现
                    if("assist" == message.layout.type){
                        (activity as? RoomActivity)?.showAssistMessage(message)
                        return
                    }

                    if("simple" == message.layout.type && "notice" == message.layout.display.type){
                        (activity as? RoomActivity)?.onConvoMessage(message)
                        return
                    }

                    if("fixed" == message.layout.display.type){
                        (activity as? RoomActivity)?.showConvoPanel(message,false)
                        return
                    }
                }

                appendEvent(event, roomState)

            }


        } else if (isDisplayableEvent(event)) {

            // When loading history, only ConvoMessages whose display type is "inplace" or
            // "replace" are prepended. Other message kinds are prepended without this check.
            if(message is ConvoMessage){
                if(!listOf("inplace","replace").contains(message.layout.display.type)){
                    return
                }
            }

            messageAdapter.prependRow(MessageRow(event, roomState))

        }
    }

    /**
     * While showAllEvents is true, every event passes. The type list below only matters when it is
     * false.
     */
    private fun isDisplayableEvent(event: Event): Boolean {
        val eventType = event.type

        return showAllEvents || Event.EVENT_TYPE_MESSAGE == eventType || Event.EVENT_TYPE_MESSAGE_ENCRYPTED == eventType
                || Event.EVENT_TYPE_MESSAGE_ENCRYPTION == eventType || Event.EVENT_TYPE_STATE_ROOM_NAME == eventType
                || Event.EVENT_TYPE_STATE_ROOM_TOPIC == eventType || Event.EVENT_TYPE_STATE_ROOM_MEMBER == eventType
                || Event.EVENT_TYPE_STATE_ROOM_THIRD_PARTY_INVITE == eventType
                || Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY == eventType
    }

    override fun onNoMoreHistory() {

    }

    /**
     * Posted to the main looper. A live timeline scrolls to the pending position or the last row,
     * then starts a fill if the top 10 rows are in view. A focused timeline jumps to the focused
     * row 10 px from the top, applies any pending position above 0, and scrolls to the focused
     * row.
     */
    override fun onInitialMessagesLoaded() {
        uiHandler.post {
            hideLoader()

            if (messageListView.getAdapter() == null) {
                messageListView.setAdapter(messageAdapter)
            }

            if (eventTimeLine.isLiveTimeline) {
                if (messageAdapter.itemCount > 0) {
                    messageAdapter.notifyDataSetChanged()
                    if (pendingScrollPosition >= 0) {
                        messageListLayoutManager.scrollToPosition(pendingScrollPosition)
                        pendingScrollPosition = -1
                    } else {
                        messageListLayoutManager.scrollToPosition(messageAdapter.itemCount - 1)
                    }
                }

                if (messageListView.getVisibility() == View.VISIBLE && messageListLayoutManager.findFirstVisibleItemPosition() < 10) {
                    AppLogger.logInfo(LOG_TAG, "onInitialMessagesLoaded : fill history")
                    backPaginate(true)
                } else {
                    AppLogger.logInfo(LOG_TAG, "onInitialMessagesLoaded : history should be filled")
                    initialSyncing = false
                    addScrollListenerOnce()
                }
            } else {
                AppLogger.logInfo(LOG_TAG, "onInitialMessagesLoaded : default behaviour")

                // jump to the row of the focused event
                if (focusEventId != null && pendingScrollPosition <= 0) {
                    pendingScrollPosition = messageAdapter.indexOfRow(messageAdapter.findRowById(focusEventId))
                    messageListLayoutManager.scrollToPositionWithOffset(pendingScrollPosition, 10)
                    pendingScrollPosition = -1
                }

                if (messageAdapter.itemCount != 0 && pendingScrollPosition > 0) {
                    messageListLayoutManager.scrollToPosition(pendingScrollPosition)
                    pendingScrollPosition = -1
                }

                val focusRow = messageAdapter.findRowById(focusEventId)
                if (focusRow != null) {
                    messageAdapter.scrollToRow(messageListView, focusRow)
                }

                initialSyncing = false
                addScrollListenerOnce()
            }

            if (room.state.is_direct) {
                messageAdapter.scrollToBottom()
            }

            timelineListener?.onTimelineReady()
        }
    }

    /**
     * Update the UI states.
     * The initial sync is done at this point.
     */
    override fun onReadyToDisplay() {
        // Forward pagination and scroll paging are enabled here even if no fill ran.
        addScrollListenerOnce()
        forwardPaginationLocked = false
        initialSyncing = false

        if (messageListView.getAdapter() == null) {
            messageListView.setAdapter(messageAdapter)
        }
    }

    /**
     * Reset in onCreateView because each new view needs its own registration.
     */
    private var scrollListenerAdded = false


    /**
     * Without this guard, the listener could be registered twice and every paging trigger would
     * fire twice.
     */
    protected fun addScrollListenerOnce() {
        if (!scrollListenerAdded) {
            scrollListenerAdded = true
            messageListView.addOnScrollListener(scrollListener)
        }
    }

    /**
     * Each role is optional: the safe casts leave a field null when the activity doesn't implement
     * that interface, and its calls are then skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        scrollCallback = activity as? ChatPresenterObserver
        timelineListener = activity as? BottomListener
        loadingIndicator = activity as? ChatPresenterCallback
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance survives configuration changes. onCreateView still runs again and
        // rebuilds the view, adapter and service.
        retainInstance = true
    }

    /**
     * addOne moves one row further down unless the row is already last. Example: row 20 of 30
     * scrolls to 21, while row 29 stays 29. A negative index means no scroll.
     */
    fun scrollToRow(row: MessageRow?, addOne: Boolean) {
        var pos = messageAdapter.indexOfRow(row)
        if (addOne) {
            if (pos < messageListLayoutManager.itemCount - 1) {
                pos++
            }
        }
        if (pos >= 0) {
            messageListView.smoothScrollToPosition(pos)
        }
    }

    /**
     * Runs in this order: arguments, session, room id, inflating and setting up the list,
     * restoring saved state, choosing the timeline, building the adapter, then starting the
     * services.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // On a missing argument or session it logs, finishes the activity and returns the base
        // view, skipping all later setup.
        val exitWithError = { msg: String ->
            AppLogger.logVerbose(LOG_TAG, msg)
            activity?.finish()
            rootView
        }
        uiHandler = Handler(Looper.getMainLooper())

        val args = arguments
        matrixId = args?.getString(ARG_MATRIX_ID)
                ?: return exitWithError( "no user id")

        val mMxSession = ServiceLocator.getInstance().sessionManager.currentSession
                ?: return exitWithError( "no session")
        session = mMxSession
        dataStore = session.dataHandler.store

        roomId = args.getString(ARG_ROOM_ID)
                ?: return exitWithError( "no room id")

        val layoutResId = args.getInt(ARG_LAYOUT_ID)
        val fragView = inflater.inflate(layoutResId, container, false)
        setupRecyclerView(fragView)


        scrollListenerAdded = false

        // The saved first row is restored only when the saved room id matches, so reusing the
        // fragment for another room doesn't restore a stale position.
        if (savedInstanceState != null) {
            val savedRoomId = savedInstanceState.getString("ROOM_ID")
            if (roomId == savedRoomId) {
                firstVisibleRow = savedInstanceState.getInt("FIRST_VISIBLE_ROW", -1)
            }
        }

        focusEventId = args.getString(ARG_EVENT_ID)

        var previewMode: String? = null

        previewMode = args.getString(ARG_PREVIEW_MODE_ID)

        // A non-empty focus event id takes precedence over the preview mode.
        if (!TextUtils.isEmpty(focusEventId)) {
            eventTimeLine = EventTimeline(session.dataHandler, roomId, focusEventId)
            room = eventTimeLine.room
            if (PREVIEW_MODE_UNREAD_MESSAGE == previewMode) {

            }

        } else if (PREVIEW_MODE_READ_ONLY == previewMode) {

            messageAdapter.setSelectionMode(true)

            eventTimeLine = EventTimeline(session.dataHandler, roomId)
            room = eventTimeLine.room

        } else if (!TextUtils.isEmpty(roomId)) {
            room = session.dataHandler.getRoom(roomId)
            eventTimeLine = room.liveTimeLine
        }


        // Built after the timeline because it needs the chosen room. It is attached to the list
        // straight away.
        messageAdapter = MessagesListAdapter(activity!!, session, room, mediaCache)
        messageAdapter.setSelectionMode(false)
        messageAdapter.setItemListener(MessageItemListener(activity!!,room,this))

        messageListView.setAdapter(messageAdapter)
        session.dataHandler.checkRoom(room)
        // roomId is taken again from the room object after checkRoom.
        this.roomId = room.roomId

        isDirectRoom = RoomHelper.isFirstLoadMessage(room)
        showAllEvents = showAllEventsDefault
        // The service is started here, but its initial messages are only requested in
        // onActivityCreated.
        messagesService = MessagesService(session,roomId,this)
        messagesService.start()
        messageSendService = MessageSender(session,room,this)


        return fragView
    }

    /**
     * The listener is detached before release, so callbacks that arrive during release don't reach
     * this fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        messagesService.setListener(null)
        messagesService.release()
        messageAdapter.clearAll()
    }

    /**
     * Removes the decryption listener and resets pagination, so no request or loader outlives the
     * pause.
     */
    override fun onPause() {
        super.onPause()
        messageAdapter.reloadAll()
        room.removeEventListener(eventListener)
        resetPagination()
    }


    override fun onResume() {
        super.onResume()
        messagesService.resume()
        // Decryption updates are only listened for on live timelines, and only when the data
        // handler has the room.
        if (eventTimeLine.isLiveTimeline) {
            val liveRoom = session.dataHandler.getRoom(roomId, false)
            liveRoom?.addEventListener(eventListener)
        }
        // A back page deferred while paused restarts as a fill.
        if (pendingBackPaginate) {
            pendingBackPaginate = false
            backPaginate(true)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Passes true when a first visible row was restored from saved state.
        messagesService.loadInitialMessages(-1 != firstVisibleRow)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The room id is saved next to the position so onCreateView can ignore it for another
        // room.
        val firstVisibleItemPos = messageListLayoutManager.findFirstVisibleItemPosition()
        outState.putString("ROOM_ID", roomId)
        outState.putInt("FIRST_VISIBLE_ROW", firstVisibleItemPos)
    }

    @JvmOverloads
    fun postScrollToPosition(dur: Int = 300) {
        messageListView.postDelayed({
            messageListView.smoothScrollToPosition(messageAdapter.itemCount)
        }, Math.max(dur, 0).toLong())

    }

    /**
     * Comes from the fragment arguments; null for a live timeline.
     */
    private var focusEventId: String? = null
    /**
     * Set in onTimelineEvent when the focused event comes through.
     */
    private var focusEventTimestamp: Long = 0
    /**
     * When false, list resizes don't auto-scroll and don't fire onScrollIdle.
     */
    var autoScrollEnabled = true

    override fun onAdapterRefresh() {
        // notifyDataChanged runs first, then a full rebind.
        messageAdapter.notifyDataChanged()
        messageAdapter.notifyDataSetChanged()
    }

    /**
     * Both maxHeight and maxWidth come from the adapter's maximum image size.
     */
    override val maxHeight: Int
        get() = messageAdapter.maxImageHeight

    override val maxWidth: Int
        get() = messageAdapter.maxImageWidth

}
