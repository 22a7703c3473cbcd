/*
 * Pulls the messages list out of a search response and emits it as a single-item Observable. A
 * response whose data is null makes the !! throw.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.MessageInfo
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

object AppletGroupExtractor : Function<SearchResponse, Observable<ArrayList<MessageInfo>>> {
    override fun apply(it: SearchResponse): Observable<ArrayList<MessageInfo>> {
        return Observable.just(it.data!!.messages)
    }

}
