/*
 * Recovers a failed RxJava stream by logging the throwable, then emitting one empty list and
 * completing, so downstream gets no results instead of an error.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.SearchItem
import com.syvonix.finochat.util.AppLogger
import io.reactivex.functions.Function
import io.reactivex.Observable

object EmptyOnErrorA : Function<Throwable, Observable<ArrayList<SearchItem>>> {

    override fun apply(it: Throwable): Observable<ArrayList<SearchItem>> {
        AppLogger.logger.logErrorWithThrowable("SearchService", "getAllObservable", it)
        return Observable.just(ArrayList())
    }
}
