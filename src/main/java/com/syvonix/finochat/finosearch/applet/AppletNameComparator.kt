package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.AppletResult
import com.syvonix.finochat.finosearch.model.SearchItem
import com.syvonix.finochat.util.CharacterParser
import java.util.Comparator

/**
 * Sorts by the lowercased title after conversion; both items must be AppletResult, or the
 * cast throws.
 */
internal object AppletNameComparator : Comparator<SearchItem> {
    override fun compare(o1: SearchItem, o2: SearchItem): Int {
        return CharacterParser.getInstance().convert((o1 as AppletResult).title.toLowerCase())
                .compareTo(CharacterParser.getInstance().convert((o2 as AppletResult).title.toLowerCase()))
    }
}
