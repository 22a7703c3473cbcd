package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.KnowledgeInfo
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.b.s
import io.reactivex.functions.Function

/**
 * Emits the knowledge list from the response; throws if the response data is null.
 */
object AppletListExtractor : Function<SearchResponse, s<ArrayList<KnowledgeInfo>>> {
    override fun apply(it: SearchResponse): s<ArrayList<KnowledgeInfo>> {
        return s.just(it.data!!.knowledge)
    }
}
