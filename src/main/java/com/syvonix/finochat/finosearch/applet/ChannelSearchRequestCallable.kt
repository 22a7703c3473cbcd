/*
 * When called, builds a search request with code 9 that covers every room in the current session's
 * store, and sends a null keyword as an empty string.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.SearchRequest
import com.syvonix.finochat.services.ServiceLocator
import java.util.concurrent.Callable

internal class ChannelSearchRequestCallable(private val keyword: String?): Callable<SearchRequest> {

    override fun call(): SearchRequest {
        return buildRequest()
    }
    private fun buildRequest(): SearchRequest {
        // Needs a current session, otherwise the !! throws inside call().
        val roomIds = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.store.rooms.map { it.roomId }
        // first argument is the search type code
        return SearchRequest(9, keyword?: "", roomIds)
    }
}
