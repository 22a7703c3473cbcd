package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.ContactInfo
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.b.d.g
import io.b.s

object FirstListMapper : g<SearchResponse, s<ArrayList<ContactInfo>>> {

    override fun apply(it: SearchResponse): s<ArrayList<ContactInfo>> {
        // Throws when the response has no data, turning that case into an error on the stream.
        return s.just(it.data!!.contacts)
    }
}
