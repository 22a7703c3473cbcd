package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.ContactSearchResult
import kotlin.jvm.internal.Ref

// Keeps every result until the shared flag is set.
class SearchResultFilter(private val flag: Ref.BooleanRef) : (ContactSearchResult) -> Boolean {

    /**
     * Ignores the result; only the shared flag decides, so once set every later result is dropped.
     */
    fun isNotExcluded(it: ContactSearchResult): Boolean {
        return ! flag.element
    }

    override fun invoke(result: ContactSearchResult): Boolean {
        return isNotExcluded(result)
    }
}
