/*
 * Creates a search service for every incoming request and returns the Observable of the search
 * response that the service produces.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.SearchServiceFactory
import com.syvonix.finochat.finosearch.rest.entity.SearchRequest
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object SearchRequestMapperSecond : Function<SearchRequest, Observable<SearchResponse>> {
    override fun apply(it: SearchRequest): Observable<SearchResponse> {
        return SearchServiceFactory.createSearchService().search(it)
    }

}
