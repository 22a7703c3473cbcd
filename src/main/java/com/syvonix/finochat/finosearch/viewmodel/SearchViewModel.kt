/*
 * Runs a text search for one selected category and publishes the results, loading flags and an
 * empty-result hint to a UI controller. initFromIntent must succeed before anything else, because
 * it sets the lateinit controller and highlight span. onQueryChanged stores the query, disposes of
 * any running subscription and starts the repository call that matches searchType. Each successful
 * callback ends in updateSearchState, which drops results whose type or query no longer match the
 * current ones. General-search results are also cached so refreshResults can publish them again.
 */
package com.syvonix.finochat.finosearch.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.applet.SearchRepository
import com.syvonix.finochat.finosearch.model.SearchItem
import com.syvonix.finochat.finosearch.model.SearchPageUIController
import com.syvonix.finochat.util.observableIoMain
import io.reactivex.disposables.Disposable
import org.gallarel.androidsdk.util.Log

@SuppressLint("CheckResult")
class SearchViewModel(appContext: Application) : AndroidViewModel(appContext) {

    private val application: Application = appContext
    private val repository = SearchRepository(application)
    /**
     * Set only by createInitController. Reading it before initFromIntent returns true throws
     * UninitializedPropertyAccessException.
     */
    lateinit var controller: SearchPageUIController

    var loading = false

    /**
     * Set in initFromIntent and used to highlight the query inside the empty-result hint.
     */
    private lateinit var colorSpan: ForegroundColorSpan

    /**
     * Holds only the latest subscription, so a new query can cancel the previous one.
     */
    private var searchDisposable: Disposable? = null

    /**
     * Chooses which repository call onQueryChanged makes. Changing it also makes updateSearchState
     * ignore results of the old type that are still in flight.
     */
    var searchType: String = SEARCH_TYPE_ALL
    /**
     * The latest query text, compared against each result's query to drop stale responses.
     */
    private var query: String = ""

    /**
     * Filled only by searchGeneral and published again by refreshResults.
     */
    private val results = ArrayList<SearchItem>()

    /**
     * Returns false when the intent or its extras are null, leaving controller and colorSpan
     * unset. The extras themselves are not read.
     */
    fun initFromIntent(intent: Intent?, colorSpan: ForegroundColorSpan): Boolean {
        return if (null != intent && null != intent.extras) {
            this.colorSpan = colorSpan
            createInitController()
            loadHistory()
            true
        } else {
            false
        }
    }

    private fun loadHistory() {
        // Reads the filters synchronously from the repository and pushes them to the controller.
        controller.searchFilters.setValue(repository.getSearchFilters())
    }

    private fun createInitController() {
        controller = SearchPageUIController()
        controller.searchHint.setValue(application.getString(R.string.search))
    }

    fun onQueryChanged(q: String) {
        query = q
        controller.isLoading().setValue(true)
        // An empty query makes no repository call: updateSearchState then clears the list and sets
        // isEmpty to false. A late result from an earlier subscription is still dropped there,
        // because its query no longer matches.
        if (q.isEmpty()) {
            updateSearchState(searchType, q, null)
            controller.isLoading().setValue(false)
            return
        }
        // Disposing first keeps at most one search subscription alive.
        searchDisposable?.dispose()
        searchDisposable = when (searchType) {
            SEARCH_TYPE_ALL -> searchGeneral(q)
            SEARCH_TYPE_PEOPLE -> searchContact(q)
            SEARCH_TYPE_MESSAGE -> searchMessage(q)
            SEARCH_TYPE_KNOWLEDGEBASE -> searchKnowledgeBase(q)
            SEARCH_TYPE_TAGS -> searchTags(q)
            SEARCH_TYPE_APPLET -> searchApplet(q)
            SEARCH_TYPE_CHANNEL -> searchChannel(q)
            SEARCH_TYPE_NETDISK -> searchNetdisk(q)
            SEARCH_TYPE_CHAT -> searchChat(q)
            // Shares searchApplet, which tags these results as applet_all so they pass the
            // staleness check.
            SEARCH_TYPE_APPLET_ALL -> searchApplet(q)
            else -> searchGeneral(q)
        }
    }

    private fun searchGeneral(query: String): Disposable {
        // On error the message is logged and only the loading flag is cleared; the results already
        // shown stay in place.
        return repository.searchAll(searchType, query)
                .observableIoMain()
                .subscribe({ list ->
                    results.clear()
                    // Cached before publishing so refreshResults can show the same list again.
                    results.addAll(list)
                    updateSearchState(SEARCH_TYPE_ALL, query, results)
                }, { Log.e("SearchViewModel", it.localizedMessage); controller.isLoading().setValue(false) })
    }

    private fun searchContact(query: String): Disposable {
        return repository.searchContacts(searchType, query)
                .observableIoMain()
                .subscribe({ list ->
                    updateSearchState(SEARCH_TYPE_PEOPLE, query, list)
                }, { Log.e("SearchViewModel", it.localizedMessage); controller.isLoading().setValue(false) })
    }

    private fun searchTags(query: String): Disposable {
        return repository.searchTags(searchType, query)
                .observableIoMain()
                .subscribe({ list ->
                    updateSearchState(SEARCH_TYPE_TAGS, query, list)
                }, { Log.e("SearchViewModel", it.localizedMessage); controller.isLoading().setValue(false) })
    }

    private fun searchMessage(query: String): Disposable {
        return repository.searchMessages(searchType, query)
                .observableIoMain()
                .subscribe({ list ->
                    updateSearchState(SEARCH_TYPE_MESSAGE, query, list)
                }, { Log.e("SearchViewModel", it.localizedMessage); controller.isLoading().setValue(false) })
    }

    private fun searchKnowledgeBase(query: String): Disposable {
        return repository.searchKnowledgeBases(searchType, query)
                .observableIoMain()
                .subscribe({ list ->
                    updateSearchState(SEARCH_TYPE_KNOWLEDGEBASE, query, list)
                }, { Log.e("SearchViewModel", it.localizedMessage); controller.isLoading().setValue(false) })
    }

    private fun searchNetdisk(query: String): Disposable {
        return repository.searchNetdisk(searchType, query)
                .observableIoMain()
                .subscribe({ list ->
                    updateSearchState(SEARCH_TYPE_NETDISK, query, list)
                }, { Log.e("SearchViewModel", it.localizedMessage); controller.isLoading().setValue(false) })
    }

    private fun searchApplet(query: String): Disposable {
        return repository.searchApplets(searchType, query)
                .observableIoMain()
                .subscribe({ chats ->
                    val type = if (searchType == SEARCH_TYPE_APPLET_ALL) SEARCH_TYPE_APPLET_ALL else SEARCH_TYPE_APPLET
                    updateSearchState(type, query, chats)
                }, { Log.e("SearchViewModel", it.localizedMessage); controller.isLoading().setValue(false) })
    }

    private fun searchChannel(query: String): Disposable {
        return repository.searchChannels(searchType, query)
                .observableIoMain()
                .subscribe({ chats ->
                    updateSearchState(SEARCH_TYPE_CHANNEL, query, chats)
                }, { Log.e("SearchViewModel", it.localizedMessage); controller.isLoading().setValue(false) })
    }

    private fun searchChat(query: String): Disposable {
        return repository.searchChats(searchType, query)
                .observableIoMain()
                .subscribe({ chats ->
                    updateSearchState(SEARCH_TYPE_CHAT, query, chats)
                }, { Log.e("SearchViewModel", it.localizedMessage); controller.isLoading().setValue(false) })
    }

    private fun updateSearchState(type: String, query: String, list: ArrayList<SearchItem>?) {
        // Ignore results that belong to an outdated search type or query
        if (type == searchType && query == this.query) {
            if (list.isNullOrEmpty()) {
                if (query.isNotBlank()) {
                    // A query longer than 10 characters is cut, e.g. "abcdefghijkl" becomes
                    // "abcdefghij" followed by the ellipsis string.
                    val q = if (query.length > 10) query.substring(0, 10) + application.getString(R.string.ellipses) else query
                    // The category label comes from keyToCn by type and is an empty string when
                    // the key is absent.
                    val emptyHint = application.getString(R.string.find_no_relative_results_type, q, SearchFilterMapper.INSTANCE.keyToCn[type] ?: "")
                    val spanQ = SpannableStringBuilder(emptyHint)
                    // The span assumes the formatted hint puts q at offset 5, so a 10-character q
                    // covers indices 5 to 15. setSpan throws if the hint is shorter than end.
                    val start = 5
                    val end = start + q.length
                    spanQ.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    controller.emptyHint.setValue(spanQ)
                    controller.isEmpty().setValue(true)
                } else {
                    controller.isEmpty().setValue(false)
                }
                // Publishes an empty list so the results from the previous query disappear.
                controller.resultList.setValue(ArrayList())
            } else {
                // Copied so that a later results.clear() in searchGeneral does not change a list
                // already handed to the controller.
                controller.resultList.setValue(ArrayList(list))
                controller.isEmpty().setValue(false)
            }
            // The first accepted result moves the page from its enter state to the search state;
            // other states are left unchanged.
            if (controller.pageState.value == PAGE_STATE_ENTER) {
                controller.pageState.setValue(PAGE_STATE_SEARCH_ALL)
            }
        }
        // Runs for stale results too, so the spinner stops even when their data is dropped.
        controller.isLoading().setValue(false)
    }

    /**
     * Republishes the cached general results for the current query; they are shown only while
     * searchType is still the general type.
     */
    fun refreshResults() {
        updateSearchState(SEARCH_TYPE_ALL, query, results)
    }

    companion object {
        /**
         * These keys are passed to the repository and compared with searchType and with the tags
         * in updateSearchState.
         */
        private const val SEARCH_TYPE_ALL = "none"
        private const val SEARCH_TYPE_PEOPLE = "contact"
        private const val SEARCH_TYPE_MESSAGE = "message"
        private const val SEARCH_TYPE_KNOWLEDGEBASE = "knowledge_base"
        private const val SEARCH_TYPE_TAGS = "tags"
        private const val SEARCH_TYPE_APPLET = "applet"
        private const val SEARCH_TYPE_CHANNEL = "channel"
        private const val SEARCH_TYPE_NETDISK = "netdisk"
        private const val SEARCH_TYPE_CHAT = "chat"
        private const val SEARCH_TYPE_APPLET_ALL = "applet_all"
        /**
         * Page-state values compared against and written to controller.pageState.
         */
        private const val PAGE_STATE_ENTER = "onEnter"
        private const val PAGE_STATE_SEARCH_ALL = "onSearchAll"
    }

}
