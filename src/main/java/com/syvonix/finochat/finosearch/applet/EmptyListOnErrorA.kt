package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.SearchItem
import io.b.s
import io.reactivex.functions.Function

/**
 * Turns any error into one new empty list, so the stream finishes without failing.
 */
object EmptyListOnErrorA : Function<Throwable, s<ArrayList<SearchItem>>> {
    override fun apply(e: Throwable): s<ArrayList<SearchItem>> {
        return s.just(arrayListOf<SearchItem>())
    }
}
