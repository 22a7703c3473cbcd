/*
 * Converts a ContactInfo into a ContactSearchResult. It records the part of the name that matched
 * the keyword and replaces a null practice number, phone, email or hotline with an empty string.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.ContactInfo
import com.syvonix.finochat.finosearch.model.ContactSearchResult
import com.syvonix.finochat.util.matchedSubstring

class SearchResultMapper(private val keyword: String?) : (ContactInfo) -> ContactSearchResult {

    fun toResult(it: ContactInfo): ContactSearchResult {
        var matchedString = it.name.matchedSubstring(keyword)
        // When nothing matches, the whole keyword stands in, or an empty string if the keyword is
        // null.
        if (matchedString.isNullOrEmpty()) {
            matchedString = keyword?:""
        }
        return ContactSearchResult(matchedString, it.name, it.tags, it.fcid,
                it.practiceNum?:"",
                it.phone?:"",
                it.email?:"",
                it.hotline?:"",
                it.matchTag)
    }

    override fun invoke(info: ContactInfo): ContactSearchResult {
        return toResult(info)
    }
}
