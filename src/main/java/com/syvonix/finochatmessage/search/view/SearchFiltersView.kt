/*
 * Shows a collapsible panel of search filters laid out in a three-column grid and passes the
 * user's choice to a FilterListener. updateFilters keeps the exclusive flag and room state, builds
 * the list through SearchFilterBuilder and hands it to the adapter on the main thread. show and
 * hide animate the view's layout height between zero and its measured height. hideAnimator is
 * shared between them so that show can stop a running collapse. setFilterListener builds a new
 * adapter seeded with the listener's selected filter.
 */
package com.syvonix.finochatmessage.search.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.search.adapter.SearchFilterAdapter
import com.syvonix.finochatmessage.search.filter.SearchFilterBuilder
import com.syvonix.finochatmessage.search.model.SearchFilter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.util.Log
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class SearchFiltersView : RelativeLayout, SearchFilterAdapter.FilterSelectedListener {

    /**
     * Consumer used as the error branch of the filter subscription, so a failure is logged rather
     * than thrown.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            logError(t)
        }

        fun logError(e: Throwable) {
            Log.e(LOG_TAG, e.localizedMessage)
        }
    }

    companion object {
        private const val LOG_TAG = "SearchFiltersView"
    }

    private lateinit var adapter: SearchFilterAdapter
    private var filterListener: FilterListener? = null
    /**
     * exclusive and roomState hold the latest updateFilters arguments, which getFilters reads.
     */
    private var exclusive = false
    private var roomState: RoomState? = null
    private var hideAnimator: ValueAnimator? = null
    private val filterRepository: SearchFilterBuilder = SearchFilterBuilder(context)

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Each animation frame writes the current value into the layout height and sets the params
     * again, which triggers a relayout.
     */
    private fun createHeightAnimator(startHeight: Int, endHeight: Int): ValueAnimator {
        return ValueAnimator.ofInt(startHeight, endHeight)
                .apply {
                    addUpdateListener { animation ->
                        val animatedValue = animation.animatedValue as Int
                        val layoutParams = layoutParams as LayoutParams
                        layoutParams.height = animatedValue
                        setLayoutParams(layoutParams)
                    }
                }
    }

    private fun init() {
        initViews()
    }

    private fun initViews() {
        val rootView = inflate(context, R.layout.finochatmessage_view_search_filters, this)

        val ctx = context
        // filterListener is still null during construction, so this adapter starts with a null
        // selected filter.
        adapter = SearchFilterAdapter(ctx, filterListener?.getSelectedFilter())
        adapter.setListener(this)

        val filtersGrid = rootView.findViewById<RecyclerView>(R.id.rv_filters)
        // Three columns, scrolling vertically, not reversed.
        val layoutManager = GridLayoutManager(ctx, 3, GridLayoutManager.VERTICAL, false)
        filtersGrid.layoutManager = layoutManager
        filtersGrid.adapter = adapter

        val allButton = rootView.findViewById<TextView>(R.id.tv_all)
        // throttleFirst passes the first tap and drops any other tap within the next second, so
        // quick repeated taps send only one "none".
        RxView.clicks(allButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    filterListener?.onFilterSelected("none")
                }
    }

    private fun getFilters(): List<SearchFilter> =
            filterRepository.createFilters(exclusive, roomState)

    fun show() {
        // Cancelling a running collapse keeps its end listener from setting GONE after the view is
        // shown again.
        hideAnimator?.cancel()
        if (visibility == View.VISIBLE) return
        post {
            visibility = View.VISIBLE
            // Zero is an UNSPECIFIED measure spec, so measuredHeight is the content's natural
            // height, the animation target.
            measure(0, 0)
            createHeightAnimator(0, measuredHeight)
                    .apply {
                        duration = 150
                        interpolator = LinearInterpolator()
                        start()
                    }
        }
    }

    /**
     * Adapter selections go straight to the outside listener; nothing is stored here.
     */
    override fun onFilterSelected(filterType: String) {
        filterListener?.onFilterSelected(filterType)
    }

    fun updateFilters(exclusive: Boolean, roomState: RoomState) {
        this.exclusive = exclusive
        this.roomState = roomState

        // getFilters runs before just is called, on the caller's thread; setFilters is then run on
        // the main thread.
        Observable.just(getFilters())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    adapter.setFilters(it)
                }, ErrorLogger)
    }

    /**
     * Animates from the current height to 0 over 150 ms; the end listener sets GONE so the view
     * takes no space.
     */
    fun hide() {
        hideAnimator = createHeightAnimator(height, 0)
                .apply {
                    duration = 150
                    interpolator = LinearInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            visibility = View.GONE
                        }
                    })
                    start()
                }
    }

    /**
     * The new adapter replaces the one on the grid, so filters set before this call need another
     * updateFilters to show again.
     */
    fun setFilterListener(listener: FilterListener) {
        filterListener = listener
        // The adapter made in init had no listener to ask for the room id; it is made again now.
        adapter = SearchFilterAdapter(context, listener.getSelectedFilter())
        adapter.setListener(this)
        findViewById<RecyclerView>(R.id.rv_filters).adapter = adapter
    }

    /**
     * The host supplies the selected filter and receives each chosen type, including "none" from
     * the all button.
     */
    interface FilterListener {
        fun getSelectedFilter(): String?
        fun onFilterSelected(filterType: String)
    }
}
