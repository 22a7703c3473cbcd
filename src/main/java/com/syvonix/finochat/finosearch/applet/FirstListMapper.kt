/*
 * Turns a SearchResponse into an Observable that emits its contacts list once. The !! throws
 * NullPointerException when the response data is null.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.ContactInfo
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.reactivex.functions.Function
import io.reactivex.Observable

object FirstListMapper : Function<SearchResponse, Observable<ArrayList<ContactInfo>>> {

    override fun apply(it: SearchResponse): Observable<ArrayList<ContactInfo>> {
        return Observable.just(it.data!!.contacts)
    }
}
