/*
 * Runs a file search screen with a three-column grid of file-type filters, a flow of recent-search
 * tags, a result list, an empty hint, a loading indicator and a storage capacity line. All state
 * lives in the host activity's view model and its controller. onActivityCreated builds the
 * adapters, then subscribes to the controller's LiveData fields and copies each value into its
 * view. Filter clicks and tag clicks go back to the view model, and the new selection returns
 * through the observers. Capacity is fetched once from the network and posted into the controller,
 * so it reaches the screen through the same observer path.
 */
package com.syvonix.finochat.netdisk.search.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.modules.custom.LoadingView
import com.syvonix.finochat.netdisk.FileSpaceFragment
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.service.NetDiskServiceFactory
import com.syvonix.finochat.netdisk.detail.SpaceDetailActivity
import com.syvonix.finochat.netdisk.search.adapter.FilterAdapter
import com.syvonix.finochat.netdisk.search.adapter.FilterAdapter.OnItemClickListener
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter
import com.syvonix.finochat.netdisk.viewholder.NetdiskAdapter
import com.syvonix.finochat.util.FileSizeFormatter
import com.syvonix.finochat.util.bindLifecycleSafely
import com.syvonix.finochat.util.singleIoMain
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.util.Log

import java.net.SocketTimeoutException

class FileSearchFragment : DisposableFragment(), OnItemClickListener {

    companion object {
        /**
         * Text colours for selected and unselected recent-search tags.
         */
        private val primaryColor = Color.parseColor("#4285FC")
        private val darkTextColor = Color.parseColor("#3D3D3D")

        fun newInstance(): FileSearchFragment = FileSearchFragment()
    }

    /**
     * Resolved on first use, which is in onActivityCreated; the host must be a FileSearchActivity
     * or the cast throws.
     */
    private val viewModel by lazy {
        (activity as FileSearchActivity).obtainViewModel()
    }

    /**
     * Assigned in setupSearchResults; the spaceFiles observer and the long-click menu both read
     * it, so it must be set before observeViewModel runs.
     */
    private lateinit var searchAdapter: NetdiskAdapter

    private fun setupSearchResults(context: Context) {
        searchAdapter = NetdiskAdapter().apply {
            isCheckable = false
            onItemClick = { item, position ->
                // Location messages open the map screen, everything else the file detail
                if (item.type == "m.location") {
                    // The message is cast to a nullable LocationMessage, so if the message or its
                    // info is null the tap does nothing.
                    val locationInfo = (item.getMessage<LocationMessage>() as LocationMessage?)?.info
                    if (locationInfo != null) {
                        // The map screen gets the name, the address and the coordinates, with the
                        // coordinates widened to Double.
                        ARouter.getInstance().build("/finoroom/locationActivity")
                            .withString("name", locationInfo.name)
                            .withString("address", locationInfo.address)
                            .withDouble("latitude", locationInfo.latitude.toDouble())
                            .withDouble("longitude", locationInfo.longitude.toDouble())
                            .navigation(context)
                    }
                } else {
                    SpaceDetailActivity.SpaceDetailLauncher.start(context, item, null, false)
                }
            }

            // The long-press menu treats every search hit as a Private space file and receives
            // this adapter.
            onItemLongClick = { item, position ->
                FileSpaceFragment.showFileMenu(activity!!, item, SpaceType.Private, searchAdapter, null, null)
            }
        }

        // requireView works here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        requireView().findViewById<RecyclerView>(R.id.rvSearchResult).apply {
            this.layoutManager = LinearLayoutManager(context)
            adapter = searchAdapter
        }
    }

    @SuppressLint("CheckResult")
    private fun loadCapacity() {
        // The returned Disposable is not stored, which is why the CheckResult lint warning is
        // suppressed on this method.
        NetDiskServiceFactory.create4()
            .getCapacity()
            .singleIoMain()
            .bindLifecycleSafely(this@FileSearchFragment)
            .subscribe({
                // Used and total sizes are formatted separately and put into the netdisk_capacity
                // string resource.
                val capacity = getString(R.string.netdisk_capacity, FileSizeFormatter.formatSize(it.used), FileSizeFormatter.formatSize(it.total))
                viewModel.controller.capacity.postValue(capacity)
            }, {
                // Timeouts are logged without a stack trace and other errors with the throwable;
                // there is no retry, so the capacity text keeps its old value.
                if (it is SocketTimeoutException) {
                    Log.e("FileSearchFragment", "fetchCapacity：SocketTimeoutException")
                } else {
                    Log.e("FileSearchFragment", "fetchCapacity", it)
                }
            })
    }

    private fun setupTags() {
        // This snapshot is also what the tag click listener indexes into, so a click position maps
        // to the same text the adapter shows.
        val list = viewModel.getRecentSearches()
        val adapter: TagAdapter<CharSequence> = object : TagAdapter<CharSequence>(ArrayList<CharSequence>(list)) {
            override fun getView(parent: FlowLayout, position: Int, t: CharSequence): View {
                // The view is inflated against the flow layout for its layout params but is not
                // attached to it.
                val tvTag: TextView = layoutInflater.inflate(R.layout.fc_item_file_tag_text, requireView().findViewById<TagFlowLayout>(R.id.tagFlowLayout), false) as TextView
                tvTag.text = t
                return tvTag
            }

            override fun onSelected(position: Int, view: View?) {
                (view as TextView).setTextColor(primaryColor)
                super.onSelected(position, view)
            }

            override fun unSelected(position: Int, view: View?) {
                (view as TextView).setTextColor(darkTextColor)
                super.unSelected(position, view)
            }
        }

        // A click toggles the tag in the view model by position and text; the highlight comes back
        // through the selectedTags observer, which calls updateTags.
        requireView().findViewById<TagFlowLayout>(R.id.tagFlowLayout).setOnTagClickListener { view, position, parent ->
            viewModel.toggleTag(position, list[position])
            false
        }

        requireView().findViewById<TagFlowLayout>(R.id.tagFlowLayout).adapter = adapter

        // Reapplies the view model's selection to the adapter just installed.
        updateTags()
    }

    private fun observeViewModel() {
        viewModel.controller.run {
            // A null list is ignored, so the previous results stay on screen.
            observe(spaceFiles) {
                if (it != null) {
                    searchAdapter.replaceSpaceFiles(it)
                }
            }

            observe(isInSearchHome) {
                requireView().findViewById<LinearLayout>(R.id.rlFilters).visibility = if (it) View.VISIBLE else View.GONE
            }

            observe(isEmpty) {
                // The empty view shows only when isLoading is exactly false at that moment; a
                // later isLoading change does not re-run this check.
                requireView().findViewById<LinearLayout>(R.id.rlEmpty).visibility = if (it == true && isLoading.value == false) View.VISIBLE else View.GONE
            }

            observe(emptyHint) {
                requireView().findViewById<TextView>(R.id.tvEmpty).text = it
            }

            observe(isLoading) {
                requireView().findViewById<LoadingView>(R.id.loadingView).visibility = if (it == true) View.VISIBLE else View.GONE
            }

            observe(fileTypeFilters) {
                filtersAdapter.setData(it)
            }

            observe<SparseArray<String>>(selectedTags) {
                updateTags()
            }

            observe(capacity) {
                requireView().findViewById<TextView>(R.id.tvCapacity).text = it
            }
        }
    }

    /**
     * Assigned in setupFilters; the fileTypeFilters observer writes into it.
     */
    private lateinit var filtersAdapter: FilterAdapter

    private fun setupFilters(context: Context) {
        filtersAdapter = FilterAdapter(context)
        filtersAdapter.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvFilters).layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvFilters).adapter = filtersAdapter
    }

    /**
     * Acts on whichever adapter the tag layout holds now, so setupTags must install its adapter
     * before calling this.
     */
    private fun updateTags() {
        requireView().findViewById<TagFlowLayout>(R.id.tagFlowLayout).adapter.setSelectedList(viewModel.getSelectedIds())
    }

    /**
     * Called by FilterAdapter through the listener registered in setupFilters.
     */
    override fun onFilterChanged(filterType: FileTypeFilter) {
        viewModel.applyFilter(filterType)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Adapters are built before observeViewModel so that the first LiveData values have
        // adapters to go into.
        setupFilters(activity!!)
        setupSearchResults(activity!!)
        setupTags()

        observeViewModel()

        loadCapacity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_file_search, container, false)
    }

    override fun onResume() {
        super.onResume()

        // While the flag is set it is only cleared; otherwise the recent-search tags are rebuilt
        if (viewModel.isEnabled()) {
            viewModel.setEnabled(false)
        } else {
            // Rebuilds the tags from a fresh getRecentSearches result, replacing the adapter and
            // the click listener together so their positions still match.
            setupTags()
        }
    }
}
