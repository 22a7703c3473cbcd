/*
 * Shows a search filter's name. Taps are limited to one per second and passed to the hosting
 * context, as a SearchListener, with the filter's type.
 */
package com.syvonix.finochat.finosearch.viewholder

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.listener.SearchListener
import com.syvonix.finochat.finosearch.model.SearchFilter
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val nameView: TextView = itemView.findViewById(R.id.tv_name)

    /**
     * The view's context must implement SearchListener, or construction throws.
     */
    private val listener = itemView.context as SearchListener

    @SuppressLint("CheckResult")
    fun bind(filter: SearchFilter) {
        nameView.text = filter.name
        // throttleFirst keeps the first click in each one-second window and drops the rest.
        RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { listener.onSearchSpecific(filter.type) }
    }
}
