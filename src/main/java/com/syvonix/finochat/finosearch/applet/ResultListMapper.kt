package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.AppletInfo2
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.b.d.g
import io.b.s

object ResultListMapper : g<SearchResponse, s<ArrayList<AppletInfo2>>> {

    override fun apply(it: SearchResponse): s<ArrayList<AppletInfo2>> {
        // Throws when the response has no data, turning that case into an error on the stream.
        return s.just(it.data!!.applets)
    }
}
