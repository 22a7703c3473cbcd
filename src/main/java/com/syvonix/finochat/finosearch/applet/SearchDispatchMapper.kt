/*
 * Sends a SearchRequest through the service that SearchServiceFactory.createSearchService returns
 * on each apply. It hands back that service's response Observable unchanged.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.SearchServiceFactory
import com.syvonix.finochat.finosearch.rest.entity.SearchRequest
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.reactivex.functions.Function
import io.reactivex.Observable

object SearchDispatchMapper : Function<SearchRequest, Observable<SearchResponse>> {

    override fun apply(it: SearchRequest): Observable<SearchResponse> {
        return SearchServiceFactory.createSearchService().search(it)
    }
}
