/*
 * Makes a "more" row tell the hosting SearchListener which filter type to expand when tapped.
 */
package com.syvonix.finochat.finosearch.viewholder

import android.view.View
import com.syvonix.finochat.finosearch.listener.SearchListener
import com.syvonix.finochat.finosearch.model.MoreResult
import com.syvonix.finochat.finosearch.model.SearchItem

class MoreViewHolder(itemView: View) : SearchResultViewHolder(itemView) {
    override fun bind(searchResult: SearchItem, position: Int) {
        // Only a MoreResult is accepted. Any other item makes the cast throw.
        searchResult as MoreResult
        val filterType = searchResult.filterType
        // The host context must implement SearchListener. Each bind replaces the listener, so it
        // carries the current filterType.
        itemView.setOnClickListener(MoreClickListener(itemView.context as SearchListener, filterType))
    }

    private class MoreClickListener(private val listener: SearchListener, private val filterType: String): View.OnClickListener {
        override fun onClick(view: View?) {
            listener.onMoreClicked(filterType)
        }

    }
}
