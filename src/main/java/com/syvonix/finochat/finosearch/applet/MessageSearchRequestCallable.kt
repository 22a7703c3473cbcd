/*
 * When called, builds a search request with code 2 that spans every room in the current session's
 * store, and turns a null keyword into an empty string.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.SearchRequest
import com.syvonix.finochat.services.ServiceLocator
import java.util.concurrent.Callable

internal class MessageSearchRequestCallable(private val keyword: String?): Callable<SearchRequest> {

    override fun call(): SearchRequest {
        return buildRequest()
    }
    private fun buildRequest(): SearchRequest {
        // Requires a current session; otherwise the !! throws when call() runs.
        val roomIds = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.store.rooms.map { it.roomId }
        // first argument is the search type code
        return SearchRequest(2, keyword?: "", roomIds)
    }
}
