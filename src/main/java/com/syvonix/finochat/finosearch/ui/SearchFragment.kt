/*
 * Builds the search screen: a grid of filter types, a list of results and a row of type tabs, all
 * fed by the hosting activity's view model. onActivityCreated sets up the adapters and creates one
 * tab per label, recording its position. It then observes the controller's live data to update the
 * hint, results, filters, loading and empty views. Choosing a tab maps its label back to a type
 * key and passes it to the activity; selectTab goes the other way, from key to label to tab index.
 */
package com.syvonix.finochat.finosearch.ui

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.adapter.SearchFilterAdapter
import com.syvonix.finochat.finosearch.adapter.SearchResultAdapter
import com.syvonix.finochat.finosearch.listener.SearchListener
import com.syvonix.finochat.finosearch.viewmodel.SearchFilterMapper
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.util.setVisible
import kotlinx.android.synthetic.main.finosearch_fragment_search.*

class SearchFragment : DisposableFragment() {

    // Resolved on first use, so the fragment must be attached to a SearchActivity by then; NONE
    // mode skips synchronization.
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        (activity as SearchActivity).obtainViewModel()
    }

    private lateinit var typesAdapter: SearchFilterAdapter
    private lateinit var searchAdapter: SearchResultAdapter
    private val typeNames = arrayListOf("全部", "消息", "通讯录", "知识库", "小程序", "频道", "网盘", "标签", "会话")
    // Filled in onActivityCreated; until then selectTab finds no index and returns.
    private val tabsIndex = hashMapOf<String, Int>()

    // Selects the tab whose label belongs to the given search type
    fun selectTab(type: String) {
        // An unknown key, or a label with no tab, ends the call without selecting anything.
        val cn = SearchFilterMapper.INSTANCE.keyToCn[type] ?: return
        val index = tabsIndex[cn] ?: return
        // Selecting a tab fires onTabSelected below, so this also starts a search for that type.
        tabLayout.getTabAt(index)?.select()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = activity!!
        typesAdapter = SearchFilterAdapter(context)
        typesSelector.layoutManager = GridLayoutManager(this.context, 4)
        typesSelector.adapter = typesAdapter
        searchAdapter = SearchResultAdapter(context).apply { setHasStableIds(true) }
        rv_search_result.layoutManager = LinearLayoutManager(context)
        rv_search_result.adapter = searchAdapter

        // The index follows addTab order, so the third label maps to tab 2.
        typeNames.forEachIndexed { index, name ->
            tabLayout.addTab(tabLayout.newTab().apply { text = name })
            tabsIndex[name] = index
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Labels missing from cnToKey are ignored; the host activity must implement
                // SearchListener.
                val key = SearchFilterMapper.INSTANCE.cnToKey[tab.text.toString()] ?: return
                (context as SearchListener).onSearchSpecificMultiTypes(key)
            }

        })

        viewModel.controller.apply {
            emptyHint.observe(this@SearchFragment, Observer { tv_empty.text = it })
            resultList.observe(this@SearchFragment, Observer { searchAdapter.setResults(it) })
            searchFilters.observe(this@SearchFragment, Observer { typesAdapter.setFilters(it) })
            // The empty view shows only when there are no results and loading has finished. Both
            // observers recompute it because either value may change last: empty while still
            // loading stays hidden until loading turns false.
            isEmpty().observe(this@SearchFragment, Observer {
                rl_empty.setVisible(it!! && isLoading().value == false)
            })
            isLoading().observe(this@SearchFragment, Observer {
                loadingView.setVisible(it!!)
                rl_empty.setVisible(it.not() && isEmpty().value == true)
            })
            // "onEnter" shows the filter grid; "onSearchAll" reveals the tabs and sets the view
            // model's loading flag.
            pageState.observe(this@SearchFragment, Observer {
                typesContainer.setVisible(it == "onEnter")
                if (it == "onSearchAll") {
                    tabLayout.setVisible(true)
                    viewModel.loading = true
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.finosearch_fragment_search, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
