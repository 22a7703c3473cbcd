package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.SearchItem
import com.syvonix.finochat.util.AppLogger
import io.b.d.g
import io.b.s

object EmptyOnErrorA : g<Throwable, s<ArrayList<SearchItem>>> {

    /**
     * Logs the failure, then emits an empty list so the combined search continues instead of
     * failing.
     */
    override fun apply(it: Throwable): s<ArrayList<SearchItem>> {
        AppLogger.logger.logErrorWithThrowable("SearchService", "getAllObservable", it)
        return s.just(ArrayList())
    }
}
