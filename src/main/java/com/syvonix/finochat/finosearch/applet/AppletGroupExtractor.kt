package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.MessageInfo
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.b.s
import io.reactivex.functions.Function

/**
 * Emits the messages list from the response; throws if the response data is null.
 */
object AppletGroupExtractor : Function<SearchResponse, s<ArrayList<MessageInfo>>> {
    override fun apply(it: SearchResponse): s<ArrayList<MessageInfo>> {
        return s.just(it.data!!.messages)
    }

}
