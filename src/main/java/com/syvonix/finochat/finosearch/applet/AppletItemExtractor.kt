/*
 * Emits the tags list of a search response, typed as ContactInfo entries, as one Observable item.
 * A response without data throws at the !!.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.ContactInfo
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

object AppletItemExtractor : Function<SearchResponse, Observable<ArrayList<ContactInfo>>> {
    override fun apply(it: SearchResponse): Observable<ArrayList<ContactInfo>> {
        return Observable.just(it.data!!.tags)
    }

}
