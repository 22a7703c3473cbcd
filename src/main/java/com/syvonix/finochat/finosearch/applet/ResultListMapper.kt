/*
 * Emits the applets list of a SearchResponse as one Observable item. The !! throws
 * NullPointerException when the response data is null.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.AppletInfo2
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.reactivex.functions.Function
import io.reactivex.Observable

object ResultListMapper : Function<SearchResponse, Observable<ArrayList<AppletInfo2>>> {

    override fun apply(it: SearchResponse): Observable<ArrayList<AppletInfo2>> {
        return Observable.just(it.data!!.applets)
    }
}
