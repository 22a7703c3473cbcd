package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.SearchServiceFactory
import com.syvonix.finochat.finosearch.rest.entity.SearchRequest
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.b.s
import io.reactivex.functions.Function

/**
 * Maps each search request to the response stream from a newly created search service; a new
 * service is created on every call.
 */
internal object SearchRequestMapper : Function<SearchRequest, s<SearchResponse>> {
    override fun apply(it: SearchRequest): s<SearchResponse> {
        return SearchServiceFactory.createSearchService().search(it)
    }

}
