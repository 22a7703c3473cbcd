package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.ContactResult
import com.syvonix.finochat.finosearch.model.ContactSearchResult
import com.syvonix.finochat.finosearch.model.KnowledgeResult
import com.syvonix.finochat.finosearch.rest.SearchServiceFactory
import com.syvonix.finochat.finosearch.rest.entity.ContactInfo
import com.syvonix.finochat.finosearch.rest.entity.KnowledgeInfo
import com.syvonix.finochat.finosearch.rest.entity.SearchRequest
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse
import io.reactivex.Observable

// POST platform/search over these room ids; the type code names the section asked for.
private fun List<String>.search(type: Int, filter: String?): Observable<SearchResponse> =
        SearchServiceFactory.createSearchService().search(SearchRequest(type, filter ?: "", this))

fun List<String>.searchRest(filter: String?) = search(0, filter)

fun List<String>.searchMessages(filter: String?) = search(2, filter)

fun List<String>.searchRestOnlyContacts(filter: String?) = search(4, filter)

fun List<String>.searchRestOnlyApplets(filter: String?) = search(5, filter)

fun List<String>.searchRestOnlyKnowledgeBase(filter: String?) = search(7, filter)

fun List<String>.searchRestOnlyTags(filter: String?) = search(8, filter)

fun List<String>.searchResOnlyChannels(filter: String?) = search(9, filter)

fun ContactInfo.toSearchHitMapper(filter: String?): ContactResult = SearchItemMapper(filter ?: "")(this)

fun ContactInfo.searchResultMapper(filter: String?): ContactSearchResult = SearchResultMapper(filter)(this)

fun KnowledgeInfo.toSearchHitMapper(filter: String?): KnowledgeResult = ToSearchHitMapper(filter).toSearchHit(this)
