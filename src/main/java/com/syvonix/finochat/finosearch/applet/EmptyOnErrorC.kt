/*
 * Turns any error into a single empty result list. The throwable is discarded and nothing is
 * logged.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.SearchItem
import io.reactivex.functions.Function
import io.reactivex.Observable

object EmptyOnErrorC : Function<Throwable, Observable<ArrayList<SearchItem>>> {

    override fun apply(e: Throwable): Observable<ArrayList<SearchItem>> {
        return Observable.just(ArrayList())
    }
}
