/*
 * Maps a ContactInfo to a ContactResult, recording the part of its name that matches the keyword.
 * Null practice number, phone, email and hotline become empty strings.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.ContactInfo
import com.syvonix.finochat.finosearch.model.ContactResult
import com.syvonix.finochat.util.matchedSubstring

internal class SearchItemMapper(private val keyword: String): (ContactInfo) -> ContactResult {
    override fun invoke(it: ContactInfo): ContactResult {
        val matchedSubstr = it.name.matchedSubstring(keyword)
        // When the match is null or empty, the whole keyword is stored as the matched text
        // instead.
        return if (matchedSubstr != null && matchedSubstr.isNotEmpty()) {
            ContactResult(matchedSubstr, it.name, it.tags, it.fcid, it.practiceNum?: "", it.phone?: "", it.email?: "", it.hotline?: "")
        } else {
            ContactResult(keyword?: "", it.name, it.tags, it.fcid, it.practiceNum?: "", it.phone?: "", it.email?: "", it.hotline?: "")
        }

    }
}
