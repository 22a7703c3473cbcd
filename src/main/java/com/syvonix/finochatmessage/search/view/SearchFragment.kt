/*
 * Shows a room's search screen: a three-column grid of filters and a paged list of results. The
 * host SearchActivity's view model drives the UI through LiveData observers that set visibility,
 * filters, replacement result lists, the keyword and the paging token. Later pages come from
 * scrolling: the endless-scroll listener calls performSearch, which sends keyword, room, filter
 * and the stored token to the session and appends the results. Setup in onActivityCreated must
 * finish before the observers are registered, because their callbacks use the adapters and the
 * scroll listener.
 */
package com.syvonix.finochatmessage.search.view

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.EndlessScrollListener
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.search.adapter.SearchFilterAdapter
import com.syvonix.finochatmessage.search.adapter.SearchResultAdapter
import kotlinx.android.synthetic.main.fc_fragment_room_detail_search.*
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse

class SearchFragment : DisposableFragment(), SearchFilterAdapter.FilterSelectedListener {
    /**
     * Receives filter selections forwarded from onFilterSelected; while unset, selections go
     * nowhere.
     */
    private var filterListener: FilterListener? = null
    private lateinit var searchAdapter: SearchResultAdapter
    private lateinit var filtersAdapter: SearchFilterAdapter
    /**
     * Paging token for the next request; null means there is no further page. Each response and
     * each onLoadMore value replaces it.
     */
    private var nextBatch: String? = null
    /**
     * Query sent by performSearch; while it is null, no request is made.
     */
    private var keyword: String? = null

    private lateinit var mEndlessScroll: EndlessScrollListener

    /**
     * Lazy, so the cast to SearchActivity happens on first use; the fragment must be hosted by
     * that activity.
     */
    private val viewModel by lazy {
        (activity as SearchActivity).viewModel
    }

    interface FilterListener {
        fun onFilterChanged(filterType: String)
    }

    fun setFilterListener(listener: FilterListener) {
        this.filterListener = listener
    }

    override fun onFilterSelected(filterType: String) {
        filterListener?.onFilterChanged(filterType)
    }

    companion object {

        /**
         * The room id may be null; it is stored under the same "RoomId" key that onActivityCreated
         * reads back.
         */
        fun newInstance(roomId: String?): SearchFragment {
            val fragment = SearchFragment()
            val bundle = Bundle()
            bundle.putString("RoomId", roomId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            val roomId = arguments?.getString("RoomId")
            filtersAdapter = SearchFilterAdapter(it, roomId)
            filtersAdapter.setListener(this)

            rv_filters.layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            rv_filters.adapter = filtersAdapter

            searchAdapter = SearchResultAdapter(it)
            // Set before the adapter is attached, since RecyclerView rejects a stable-id change
            // once the adapter has registered observers.
            searchAdapter.setHasStableIds(true)
            rv_search_result.layoutManager = LinearLayoutManager(it)
            rv_search_result.adapter = searchAdapter
            // Fetches the next page of results when the list is scrolled near its end
            mEndlessScroll = EndlessScrollListener(rv_search_result.layoutManager!!, { _, _, _ -> performSearch() }, 6, 4)
            rv_search_result.addOnScrollListener(mEndlessScroll)
        }

        // Runs after the block above because the observers touch filtersAdapter, searchAdapter and
        // mEndlessScroll.
        observeViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_room_detail_search, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hides the spinner, then logs the throwable if there is one, otherwise the message; with both
     * null nothing is logged.
     */
    private fun handleSearchError(e: Exception?, errorMsg: String?) {
        loadingView.setVisible(false)
        if (e != null) {
            AppLogger.logErrorWithThrowable("SearchFragment", "getResult", e)
        } else if (errorMsg != null) {
            AppLogger.logError("SearchFragment", "getResult: $errorMsg")
        }
    }

    private fun performSearch() {
        val tempKey = keyword
        if (tempKey != null) {
            this.activity?.runOnUiThread {
                loadingView.setVisible(true)
            }
            val session = ServiceLocator.getInstance().getSessionManager().getCurrentSession()!!
            // Expects a current session. A filter type of "none" is sent as an empty string, and
            // nextBatch selects the page.
            session.advanceSearchMedias(tempKey, viewModel.roomId, if (viewModel.filterType == "none") "" else viewModel.filterType, nextBatch, object : ApiCallback<AdvanceSearchResponse> {
                override fun onSuccess(entity: AdvanceSearchResponse) {
                    loadingView.setVisible(false)
                    // A missing category or event list counts as no results. The token is still
                    // updated, so a null nextBatch, as on a last page, turns auto-loading off even
                    // when nothing is appended.
                    val resultList = entity.searchCategories?.roomEvents?.results ?: arrayListOf()
                    nextBatch = entity.searchCategories?.roomEvents?.nextBatch
                    mEndlessScroll.setAutoLoadEnabled(nextBatch != null)
                    if (resultList.isNotEmpty()) {
                        searchAdapter.appendResults(resultList)
                    }
                }

                override fun onMatrixError(e: MatrixError?) {
                    // Kotlin's toString on a null receiver yields "null", so a message is always
                    // logged here.
                    handleSearchError(null, e.toString())
                }

                override fun onNetworkError(e: java.lang.Exception) {
                    handleSearchError(e, null)
                }

                override fun onUnexpectedError(e: java.lang.Exception) {
                    handleSearchError(e, null)
                }
            })
        }
    }

    private fun observeViewModel() {
        val vm = viewModel.controller

        observe(vm.pageState) { pageState ->
            rl_filters.setVisible(pageState == "onEnter")
        }

        // The empty view needs isEmpty true and isLoading exactly false, so a null loading value
        // keeps it hidden. Both observers recompute it, so the later change decides: isEmpty true
        // during loading stays hidden until isLoading becomes false.
        observe(vm.isEmpty) { isEmpty ->
            rl_empty.setVisible(isEmpty == true && vm.isLoading.value == false)
        }

        observe(vm.isLoading) { isLoading ->
            loadingView.setVisible(isLoading)
            rl_empty.setVisible(vm.isEmpty.value == true && isLoading == false)
        }

        observe(vm.emptyHint) { emptyHint ->
            tv_empty.text = emptyHint
        }

        // A new list replaces the adapter contents rather than appending, and the scroll listener
        // is reset with it.
        observe(vm.resultList) { resultList ->
            keyword = viewModel.filterType
            mEndlessScroll.reset()
            searchAdapter.setResults(resultList, viewModel.filterType)
        }

        observe(vm.searchFilters) { searchFilters ->
            filtersAdapter.setFilters(searchFilters)
        }

        observe(vm.onLoadMore) { nextBatch ->
            this.nextBatch = nextBatch
            // Unlike onSuccess, an empty token also turns auto-loading off here.
            mEndlessScroll.setAutoLoadEnabled(!nextBatch.isNullOrEmpty())
        }

        observe(vm.keyword) { keyword ->
            this.keyword = keyword
        }
    }
}
