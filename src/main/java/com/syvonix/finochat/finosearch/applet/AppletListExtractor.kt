/*
 * Emits the knowledge list of a search response as one Observable item. The !! on data makes a
 * response whose data is null throw.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.KnowledgeInfo
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

object AppletListExtractor : Function<SearchResponse, Observable<ArrayList<KnowledgeInfo>>> {
    override fun apply(it: SearchResponse): Observable<ArrayList<KnowledgeInfo>> {
        return Observable.just(it.data!!.knowledge)
    }
}
