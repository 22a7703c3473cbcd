/*
 * Maps every error to a single empty SearchItem list, so a failed search shows no results rather
 * than propagating the error.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.SearchItem
import io.reactivex.Observable
import io.reactivex.functions.Function

object EmptyListOnErrorC : Function<Throwable, Observable<ArrayList<SearchItem>>> {
    override fun apply(e: Throwable): Observable<ArrayList<SearchItem>> {
        return Observable.just(arrayListOf<SearchItem>())
    }
}
