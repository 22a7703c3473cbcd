/*
 * Emits the channels list of a SearchResponse as a single Observable item. It throws
 * NullPointerException through !! when data is null.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.RoomInfo2
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.reactivex.functions.Function
import io.reactivex.Observable

object ItemListMapper : Function<SearchResponse, Observable<ArrayList<RoomInfo2>>> {

    override fun apply(it: SearchResponse): Observable<ArrayList<RoomInfo2>> {
        return Observable.just(it.data!!.channels)
    }
}
