package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.ContactInfo
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.b.s
import io.reactivex.functions.Function

/**
 * Emits the tags list from the response as contacts; throws if the response data is null.
 */
object AppletItemExtractor : Function<SearchResponse, s<ArrayList<ContactInfo>>> {
    override fun apply(it: SearchResponse): s<ArrayList<ContactInfo>> {
        return s.just(it.data!!.tags)
    }

}
