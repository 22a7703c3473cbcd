/*
 * Shows search filters in a three-column grid plus an "all" option that reports to the hosting
 * context. Every constructor creates the repository and then runs setup, which inflates the
 * layout, binds the listener and adapter, and then hands the loaded filters to the adapter on the
 * main thread.
 */
package com.syvonix.finochat.finosearch.ui

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.adapter.SearchFilterAdapter
import com.syvonix.finochat.finosearch.applet.SearchRepository
import com.syvonix.finochat.finosearch.listener.SearchListener
import com.syvonix.finochat.finosearch.model.SearchFilter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.util.Log
import java.util.concurrent.TimeUnit

/**
 * The Disposables returned by the subscribe calls below are not kept, which this suppression
 * allows.
 */
@SuppressLint("CheckResult")
class SearchFiltersView : RelativeLayout {

    companion object

    /**
     * Each constructor sets this before setup, because loadFilters reads it.
     */
    private val filterProvider: SearchRepository

    private lateinit var adapter: SearchFilterAdapter
    private lateinit var listener: SearchListener

    constructor(context: Context) : super(context) {
        filterProvider = SearchRepository(context)
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        filterProvider = SearchRepository(context)
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        filterProvider = SearchRepository(context)
        setup()
    }

    private fun setup() {
        initViews()
        loadFilters()
    }

    private fun initViews() {
        val view = View.inflate(context, R.layout.finosearch_view_search_filters, this)
        // The hosting context must implement SearchListener, or construction throws
        // ClassCastException.
        listener = context as SearchListener
        adapter = SearchFilterAdapter(context)

        view.findViewById<RecyclerView>(R.id.rv_filters).apply {
            layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
            // qualified name picks this view's field.
            adapter = this@SearchFiltersView.adapter
        }

        // throttleFirst lets the first click through and drops any others within the next second.
        RxView.clicks(view.findViewById<TextView>(R.id.tv_all))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    listener.onSearchSpecific("none")
                }
    }

    private fun loadFilters() {
        Observable.just(getFilters())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { adapter.setFilters(it) },
                        { Log.e("SearchFiltersView", it.localizedMessage) }
                )
    }

    private fun getFilters(): List<SearchFilter> = filterProvider.getSearchFilters()
}
