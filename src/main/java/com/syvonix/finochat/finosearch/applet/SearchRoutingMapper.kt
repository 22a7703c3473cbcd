package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.SearchServiceFactory
import com.syvonix.finochat.finosearch.rest.entity.SearchRequest
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.b.d.g
import io.b.s

object SearchRoutingMapper : g<SearchRequest, s<SearchResponse>> {

    /**
     * Creates a fresh search service for each request and returns its stream of responses.
     */
    override fun apply(it: SearchRequest): s<SearchResponse> {
        return SearchServiceFactory.createSearchService().search(it)
    }
}
