package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.SearchItem
import io.b.d.g
import io.b.s

object EmptyOnErrorD : g<Throwable, s<ArrayList<SearchItem>>> {

    /**
     * Swallows the error unlogged and emits an empty list so other results still arrive.
     */
    override fun apply(e: Throwable): s<ArrayList<SearchItem>> {
        return s.just(ArrayList())
    }
}
