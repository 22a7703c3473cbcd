/*
 * Builds grouped result lists for searching rooms and contacts. getRoomContacts filters local room
 * summaries by name. searchContacts queries a remote search API and caps the results. Each returns
 * an Observable that emits one list. When that list is not empty, its first entry is a
 * CatalogResult header for the section, followed by the matches. Both read the current session and
 * fail when none exists.
 */
package com.syvonix.finochat.finocontacts.contact.forward.send

import com.syvonix.finochat.finocontacts.contact.forward.search.CatalogResult
import com.syvonix.finochat.finocontacts.contact.forward.search.ContactResult
import com.syvonix.finochat.finocontacts.contact.forward.search.MoreResult
import com.syvonix.finochat.finocontacts.contact.forward.search.RoomResult
import com.syvonix.finochat.finocontacts.contact.forward.search.SearchApiFactory
import com.syvonix.finochat.finocontacts.contact.forward.search.SearchRequest
import com.syvonix.finochat.finocontacts.contact.forward.search.SearchResult
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.CharacterParser
import com.syvonix.finochat.util.TextUtilsKt.matchedSubstring
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class SearchRepository {
    companion object {
        fun getRoomContacts(key: String, selected: Boolean = false): Observable<List<SearchResult>> {
            // No scheduler is applied here, so the filtering and sorting run on the subscriber's
            // thread. Exactly one list is emitted, then the stream completes.
            return Observable.create {
                val session = ServiceLocator.getInstance().getSessionManager().getCurrentSession()!!
                val rooms = RoomSummaryUtils.getRoomSections(session).allSummaries
                    .filter { summary ->
                        val session =
                            ServiceLocator.getInstance().getSessionManager().getCurrentSession()!!
                        val dataHandler = session.getDataHandler()
                        val room = dataHandler.getStore().getRoom(summary.getRoomId())
                        val isArchived = room.state.archive
                        val isDirect = room.state.is_direct
                        // Archived rooms and direct-message rooms are dropped, leaving only group
                        // rooms as candidates.
                        if (isArchived || isDirect) {
                            return@filter false
                        }
                        return@filter true
                    }
                    .mapNotNull { summary ->
                        val title = summary.roomName ?: return@mapNotNull null
                        val matchedSubstring = matchedSubstring(title, key)
                        if (matchedSubstring == null) {
                            return@mapNotNull null
                        }
                        RoomResult(
                            "chat",
                            matchedSubstring,
                            summary,
                            selected
                        )
                    }
                    .sortedWith(Comparator { left, right ->
                        val name1 = (left as RoomResult).summary.roomName?.toLowerCase() ?: ""
                        val s1 = CharacterParser.getInstance().getSpelling(name1)

                        val name2 = (right as RoomResult).summary.roomName?.toLowerCase() ?: ""
                        val s2 = CharacterParser.getInstance().getSpelling(name2)

                        compareValues(s1, s2)
                    }).toMutableList<SearchResult>()

                    // The section header is added only when at least one room matched.
                    if (rooms.isNotEmpty()) {
                        rooms.add(0, CatalogResult("群聊", key))
                    }

                it.onNext(rooms)
                it.onComplete()
            }
        }

        fun searchContacts(
            key: String,
            expanded: Boolean = false,
            selected: Boolean = false
        ): Observable<List<SearchResult>> {
            // Collapsed mode fetches four contacts so the doOnNext below can tell whether more
            // than three exist. Expanded mode allows up to 500.
            val limit = if (expanded) 500L else 4L
            val session = ServiceLocator.getInstance().getSessionManager().getCurrentSession()!!
            // The request carries the fixed value 4, the key, and the ids of every room in the
            // local store.
            val request = SearchRequest(
                4,
                key,
                session
                    .getDataHandler()
                    .getStore()
                    .rooms
                    .map {
                        it.roomId
                    })
            return SearchApiFactory.create2()
                .search(request)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // If data is null, the non-null assertion throws inside the stream, and
                    // onErrorResumeNext below turns that into an empty list.
                    Observable.fromIterable(it.data!!.contactInfo)
                }
                .take(limit)
                .map<SearchResult> {
                    ContactResult(
                        matchedSubstring(it.name, key) ?: "",
                        it.name,
                        it.tags,
                        it.fcid,
                        selected)
                }
                .toList().toObservable()
                .doOnNext {
                    // Collapsed list: the fourth entry gives way to a "more" item
                    if (!expanded && it.size == 4) {
                        // For example, four hits in collapsed mode become three contacts plus a
                        // MoreResult, then the header, for five items. With three hits, no
                        // MoreResult is added.
                        it.removeAt(3)
                        it.add(MoreResult(key))
                    }
                    if (it.isNotEmpty()) {
                        // The header is inserted last, at index 0, so it lands ahead of any
                        // MoreResult added above.
                        it.add(0, CatalogResult("通讯录", key))
                    }
                }
                .onErrorResumeNext(Function { _: Throwable ->
                    Observable.just(ArrayList<SearchResult>())
                })
        }
    }
}
