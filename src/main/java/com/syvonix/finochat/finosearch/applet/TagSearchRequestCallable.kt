/*
 * Builds a SearchRequest with first argument 8, the keyword (an empty string when null) and the id
 * of each room in the current session's store.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.SearchRequest
import com.syvonix.finochat.services.ServiceLocator
import java.util.concurrent.Callable

class TagSearchRequestCallable(private val keyword: String?) : Callable<SearchRequest> {

    fun buildRequest(): SearchRequest {
        // Throws NullPointerException if sessionManager has no current session.
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val store = session.getDataHandler().store
        val rooms = store.rooms
        val roomIdList = rooms.map { x -> x.roomId }
        return SearchRequest(8, keyword?:"", roomIdList)
    }

    override fun call(): SearchRequest {
        return buildRequest()
    }
}
