/*
 * Runs a search screen for applets with three panels that take turns being visible. A history list
 * shows while the field is empty, a fuzzy panel of matching applets and suggested strings shows
 * while typing, and a result panel with a tag filter shows after a search is submitted. Each text
 * change writes the query into AppletSearchViewModel. The lists redraw through observers on that
 * view model's LiveData fields, which AppletSearchHelper fills either directly or through Rx and
 * callback requests. onCreate wires the input and every list before loading the stored history and
 * focusing the field.
 */
package com.syvonix.finoapplet.view

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.syvonix.finoapplet.R
import com.syvonix.finoapplet.finoappletapi.Applet
import com.syvonix.finoapplet.highlight.TextHighlighter
import com.syvonix.finoapplet.search.AppletSearchHelper
import com.syvonix.finoapplet.viewmodel.AppletSearchViewModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.modules.base.MultiTypeAdapter.SimpleViewHolder
import com.syvonix.finochat.modules.base.MultiTypeAdapter2
import com.syvonix.finochat.repository.image.GlideOptions
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.TouchUtils
import com.syvonix.finochat.util.createDividerDecoration
import com.syvonix.finochat.util.createListDivider
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.ItemDiffCallback
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.ClearableEditText
import com.jakewharton.rxbinding2.widget.RxTextView
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * Registers the screen under this router path, so other modules can open it by path.
 */
@Route(path = "/finoapplet/appletSearchActivity")
class AppletSearchActivity : BaseActivity() {

    companion object

    /**
     * Lazy, so the provider is only asked after the activity exists; the view model is scoped to
     * this activity.
     */
    private val viewModel by lazy { ViewModelProviders.of(this)[AppletSearchViewModel::class.java] }


    /**
     * Wires the search field to the view model and switches the panels: typing shows the fuzzy
     * panel, and the search key or a picked row shows the result panel.
     */
    @SuppressLint("CheckResult")
    private fun bindSearchInput() {
        // RxBinding's textChanges emits the field's current text on subscribe, so at start the
        // empty field selects the history panel.
        RxTextView.textChanges(findViewById<ClearableEditText>(R.id.edtSearch)).subscribe {
            viewModel.query.setValue(it.toString())
            // Empty text shows only history and hides the tag selector; no search is run for it.
            if (it.length == 0) {
                findViewById<LinearLayout>(R.id.history).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.search_fuzzy).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.search_result).visibility = View.INVISIBLE
                findViewById<ClearableEditText>(R.id.edtSearch).setClearIconEnable(true)
                findViewById<RelativeLayout>(R.id.rl_tag_selector).visibility = View.INVISIBLE
            } else {
                findViewById<LinearLayout>(R.id.history).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.search_fuzzy).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.search_result).visibility = View.INVISIBLE
                findViewById<ClearableEditText>(R.id.edtSearch).setClearIconEnable(true)
                findViewById<RelativeLayout>(R.id.rl_tag_selector).visibility = View.INVISIBLE

                // The local match list is set before the suggestion request returns, so the empty
                // check in that callback sees the results for this text.
                viewModel.results.setValue(AppletSearchHelper.INSTANCE.searchApplets(it.toString()))

                // The safe calls skip the suggestion request when the helper returns null; the
                // request runs on the io scheduler and is delivered on the main thread.
                AppletSearchHelper.INSTANCE.fetchSearchSuggestions(it.toString())
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ list ->
                        viewModel.suggestions.setValue(list.map { it!! })
                        // The fuzzy empty label shows only when both lists are null or empty;
                        // results [] with suggestions [] shows it, and one item in either hides
                        // it. It is only rechecked when suggestions arrive.
                        setVisible(findViewById<TextView>(R.id.tv_search_fuzzy_empty),
                            viewModel.results.value.isNullOrEmpty() && viewModel.suggestions.value.isNullOrEmpty())
                    }, { throwable ->
                        AppLogger.logError("AppletSearch", "searchRecommendedStringFuzzy : " + throwable.localizedMessage)
                    })
            }
        }

        // Handles the keyboard's search action, which the history and suggestion rows also fire by
        // calling onEditorAction.
        findViewById<ClearableEditText>(R.id.edtSearch).setOnEditorActionListener {
            _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val et = findViewById<ClearableEditText>(R.id.edtSearch)
                val key = et.text
                // Blank input such as three spaces does nothing here, and the handler still
                // returns false.
                if (!key.isNullOrBlank()) {
                    findViewById<LinearLayout>(R.id.history).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(R.id.search_fuzzy).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(R.id.search_result).visibility = View.VISIBLE
                    // The clear icon is turned off while results are shown and turned back on by
                    // any later text change.
                    findViewById<ClearableEditText>(R.id.edtSearch).setClearIconEnable(false)
                    findViewById<RelativeLayout>(R.id.rl_tag_selector).visibility = View.VISIBLE
                    // Resets the filter label to the "全部" tag, which matches the null tag passed
                    // to both searches below.
                    findViewById<TextView>(R.id.tv_tag_selector_text).text = "全部"

                    val searchText = findViewById<ClearableEditText>(R.id.edtSearch).text.toString()
                    // Stores the query in history on every submitted search.
                    viewModel.saveSearch(searchText)

                    // recentApplets gets its matches directly, while hotApplets arrives later
                    // through the callback below.
                    viewModel.recentApplets.setValue(AppletSearchHelper.INSTANCE.searchAppletsWithFilter(searchText, null))

                    AppletSearchHelper.INSTANCE.searchAppletsByName(searchText, null, Function<List<Applet>, Unit> { browseResults ->
                        viewModel.hotApplets.setValue(browseResults)
                        // Elvis binds tighter than &&, so a null list counts as empty: recent null
                        // with hot [] shows the label, and one hot applet hides it.
                        setVisible(findViewById<TextView>(R.id.tv_search_result_empty),
                            viewModel.recentApplets.value?.isEmpty() ?: true && viewModel.hotApplets.value?.isEmpty() ?: true)
                    })

                    // Tags are reloaded on every submitted search, and the grid is rebuilt from
                    // them when they arrive.
                    AppletSearchHelper.INSTANCE.loadRemoteSearchHistory()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            val gridView = findViewById<GridView>(R.id.gv_search_tag)
                            // The cast relies on initAppletResults having already installed a
                            // SearchTagAdapter on this grid.
                            val adapter = gridView.adapter as SearchTagAdapter
                            // Empty tag strings are dropped before they reach the grid. "全部"
                            // goes first, as the adapter's position 0 always shows it.
                            adapter.tags = listOf("全部") + it.filter { it.isNotEmpty() }
                            // The grid is not observed, so it must be told that its data changed.
                            adapter.notifyDataSetChanged()
                        }, { throwable ->
                            AppLogger.logError("AppletSearch", "getAppletTags : " + throwable.localizedMessage)
                        })
                }

            }
            // Returning false leaves the action unconsumed, so the system's default handling still
            // runs.
            false
        }

        // The tag selector starts hidden and only appears in the result panel.
        findViewById<RelativeLayout>(R.id.rl_tag_selector).visibility = View.INVISIBLE
        // Sets a starting value because the toggle below reads searchBusy with !!, which would
        // throw on null.
        viewModel.searchBusy.setValue(false)

        // searchBusy acts as the open flag of the tag dropdown: true shows the grid with the open
        // arrow, false hides it.
        observe(viewModel.searchBusy) {
            findViewById<ImageView>(R.id.iv_tag_selector_icon).setImageResource(
                if (it) R.drawable.arrow_open else R.drawable.arrow_close
            )

            findViewById<GridView>(R.id.gv_search_tag).apply {
                visibility = if (it) {
                    // Brings the grid to the front so the open tag grid draws over the result
                    // lists.
                    bringToFront()
                    View.VISIBLE
                } else View.INVISIBLE
            }

        }

        findViewById<RelativeLayout>(R.id.rl_tag_selector).setOnClickListener {
            viewModel.searchBusy.setValue(!viewModel.searchBusy.value!!)
        }
    }

    /**
     * On each finger down outside the field, as judged by TouchUtils, the soft keyboard is hidden
     * before normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (TouchUtils.shouldHideKeyboard(findViewById<ClearableEditText>(R.id.edtSearch), ev)) {
                ActivityLifecycleUtils.hideSoftInput(this)
            }
            return super.dispatchTouchEvent(ev)
        } else {
            // Other events go straight to the window and then to onTouchEvent, the same route
            // Activity's own dispatch takes for them.
            return window.superDispatchTouchEvent(ev) || onTouchEvent(ev)
        }
    }

    /**
     * Shows the stored queries; tapping a row reruns that query as a full search, and the close
     * icon removes that one entry.
     */
    private fun initHistory() {
        findViewById<RecyclerView>(R.id.rv_history).run {
            addItemDecoration(createListDivider(context))
            val adapter = MultiTypeAdapter<String>().apply {
                registerType(R.layout.fino_applet_item_search_history,
                    {
                        SimpleViewHolder(it)
                    },
                    { holder, item, _ ->
                        holder.itemView.run {
                            findViewById<TextView>(R.id.name).apply {
                                text = item
                            }
                            findViewById<ImageView>(R.id.close).apply {
                                setOnClickListener {
                                    viewModel.removeSearch(item)
                                }
                            }
                        }
                    },
                    null,
                    { _, item, _ ->
                        this@AppletSearchActivity.findViewById<ClearableEditText>(R.id.edtSearch).apply {
                            // setText fires textChanges first, which shows the fuzzy panel, and
                            // the search action then switches to results. Reversing the two would
                            // search the old text.
                            setText(item)
                            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
                        }
                    }
                    , { true }
                )
            }

            // The history list replaces the adapter's rows each time it changes.
            observe(viewModel.history) { adapter.setItems(it) }

            setAdapter(adapter)
        }
        // Clears all stored history through the view model.
        findViewById<TextView>(R.id.clear).setOnClickListener {
            viewModel.clearHistory()
        }
    }

    /**
     * Fills the fuzzy panel's two sections, applet matches and suggested strings. Each section
     * hides itself when its list is empty.
     */
    private fun initFuzzySearch() {
        findViewById<LinearLayout>(R.id.ll_search_fuzzy_applet_used).let { layout ->
            observe(viewModel.results) {
                // The section header and list are hidden whenever the match list is empty.
                setVisible(layout, it.isNotEmpty())
            }
        }

        findViewById<RecyclerView>(R.id.rv_search_fuzzy_applet_used).run {
            addItemDecoration(createListDivider(context))
            val adapter = MultiTypeAdapter<Applet>().apply {
                registerType(R.layout.fino_applet_item_search_fuzzy_applet,
                    {
                        SimpleViewHolder(it)
                    },
                    { holder, item, _ ->
                        holder.itemView.run {
                            findViewById<RoundedImageView>(R.id.search_fuzzy_applet_icon).apply {
                                Glide.with(this)
                                    .load(item.icon ?: "")
                                    .apply(GlideOptions.circleOptions)
                                    .into(this)
                            }
                            findViewById<TextView>(R.id.search_fuzzy_applet_name).apply {
                                // The highlight reads the query at bind time, so rows bound after
                                // a new keystroke use the newer query.
                                text = TextHighlighter.instance.highlight(item.name, viewModel.query.value, attrColor(R.attr.TP_color_normal))
                            }
                        }
                    },
                    null,
                    { _, item, _ ->
                        FinoChatClient.getInstance().appletManager.startApp(context, item.id)
                    }
                    , { true }
                )
            }

            observe(viewModel.results) {
                adapter.setItems(it)
            }

            setAdapter(adapter)
        }

        findViewById<LinearLayout>(R.id.ll_search_fuzzy_string).let { layout ->
            observe(viewModel.suggestions) {
                setVisible(layout, it.isNotEmpty())
            }
        }

        // Tapping a suggested string fills the field with it and runs the same search as the
        // keyboard action.
        findViewById<RecyclerView>(R.id.rv_search_fuzzy_string).run {
            addItemDecoration(createListDivider(context))
            val adapter = MultiTypeAdapter<String>().apply {
                registerType(R.layout.fino_applet_item_search_fuzzy_string,
                    {
                        SimpleViewHolder(it)
                    },
                    { holder, item, _ ->
                        holder.itemView.run {
                            findViewById<TextView>(R.id.search_fuzzy_string_name).apply {
                                text = item
                            }
                        }
                    },
                    null,
                    { _, item, _ ->
                        this@AppletSearchActivity.findViewById<ClearableEditText>(R.id.edtSearch).apply {
                            // Same ordering as the history rows: the text is set first, so the
                            // search action reads the suggestion.
                            setText(item)
                            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
                        }
                    }
                    , { true }
                )
            }

            observe(viewModel.suggestions) {
                adapter.setItems(it)
            }

            setAdapter(adapter)
        }
    }

    /**
     * Installs the tag grid's adapter and the result panel's two applet lists. The grid adapter
     * must exist before the tag cast in bindSearchInput runs.
     */
    private fun initAppletResults() {

        findViewById<GridView>(R.id.gv_search_tag).apply {
            adapter = SearchTagAdapter()
        }

        findViewById<RecyclerView>(R.id.rv_search_result_applets_used).run {

            // The this@ qualifier is needed because inside run the receiver is the RecyclerView,
            // whose findViewById would only search its own children.
            this@AppletSearchActivity.findViewById<LinearLayout>(R.id.ll_search_result_applet_used).let { layout ->
                observe(viewModel.recentApplets) {
                    setVisible(layout, it.isNotEmpty())
                }
            }

            addItemDecoration(createDividerDecoration(context))

            // The diff callback lets the adapter update only the rows that changed between
            // submitted lists.
            val adapter = MultiTypeAdapter2<Applet>(ItemDiffCallback()).apply {
                addLayoutType(R.layout.fino_applet_item_applet_search_result,
                    {
                        SimpleViewHolder(it)
                    },
                    { holder, item, _ ->
                        holder.itemView.run {
                            findViewById<RoundedImageView>(R.id.search_result_applet_icon).apply {
                                Glide.with(this)
                                    .load(item.icon ?: "")
                                    .apply(GlideOptions.circleOptions)
                                    .into(this)
                            }
                            findViewById<TextView>(R.id.search_result_applet_name).apply {
                                // Names are highlighted against the query the view model holds
                                // when the row is bound.
                                text = TextHighlighter.instance.highlight(item.name, viewModel.query.value, attrColor(R.attr.TP_color_normal))
                            }
                            findViewById<TextView>(R.id.search_result_applet_tag).apply {
                                text = item.tag
                            }
                            findViewById<TextView>(R.id.search_result_applet_description).apply {
                                text = item.description
                            }
                        }
                    },
                    null,
                    { _, item, _ ->
                        FinoChatClient.getInstance().appletManager.startApp(context, item.id)
                    }
                    , { true }
                )
            }

            observe(viewModel.recentApplets) {
                // An empty list is not submitted, so the adapter keeps its previous rows while the
                // observer above hides the whole section.
                if (it.isNotEmpty()) {
                    // Passes a new ArrayList, so the adapter holds its own list rather than the
                    // one stored in the LiveData.
                    adapter.submitList(ArrayList(it))
                }
            }

            setAdapter(adapter)
        }
        findViewById<RecyclerView>(R.id.rv_search_result_applet).run {
            this@AppletSearchActivity.findViewById<LinearLayout>(R.id.ll_search_result_applet).let { layout ->
                observe(viewModel.hotApplets) {
                    // Hides the section whenever the latest hotApplets list is empty.
                    setVisible(layout, it.isNotEmpty())
                }
            }

            addItemDecoration(createDividerDecoration(context))

            val adapter = MultiTypeAdapter2<Applet>(ItemDiffCallback()).apply {
                addLayoutType(R.layout.fino_applet_item_applet_search_result,
                    {
                        SimpleViewHolder(it)
                    },
                    { holder, item, _ ->
                        holder.itemView.run {
                            findViewById<RoundedImageView>(R.id.search_result_applet_icon).apply {
                                Glide.with(this)
                                    .load(item.icon ?: "")
                                    .apply(GlideOptions.circleOptions)
                                    .into(this)
                            }
                            findViewById<TextView>(R.id.search_result_applet_name).apply {
                                text = TextHighlighter.instance.highlight(item.name, viewModel.query.value, attrColor(R.attr.TP_color_normal))
                            }
                            findViewById<TextView>(R.id.search_result_applet_tag).apply {
                                text = item.tag
                            }
                            findViewById<TextView>(R.id.search_result_applet_description).apply {
                                text = item.description
                            }
                        }
                    },
                    null,
                    { _, item, _ ->
                        FinoChatClient.getInstance().appletManager.startApp(context, item.id)
                    }
                    , { true }
                )
            }

            observe(viewModel.hotApplets) {
                if (it.isNotEmpty()) {
                    // Same rule as the list above: an empty list only hides the section, and a
                    // non-empty one is passed as a copy.
                    adapter.submitList(ArrayList<Applet>(it))
                }
            }

            setAdapter(adapter)
        }
    }

    /**
     * Builds the screen: the toolbar with an up arrow, then the input bindings and every list,
     * then the history load and focus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fino_applet_activity_applet_search)

        ActivityLifecycleUtils.setupToolbar(this, R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
        }

        bindSearchInput()
        initHistory()
        initFuzzySearch()
        initAppletResults()

        // Loads stored history after the history adapter and its observer are in place.
        viewModel.refreshHistory()

        // Focuses the search field so the user can type right away.
        findViewById<ClearableEditText>(R.id.edtSearch).requestFocus()
    }

    /**
     * Inner class so getView can reach the activity's views, layoutInflater and viewModel. Every
     * tag click closes the grid and reruns both searches with that tag as the filter.
     */
    inner class SearchTagAdapter: BaseAdapter() {

        /**
         * Replaced as a whole when tags load, with the "全部" tag at index 0.
         */
        var tags: List<String> = ArrayList<String>()

        override fun getItem(position: Int) = tags[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getCount() = tags.size

        /**
         * Recycled views get a new label and listener on each call, so a reused view acts on the
         * tag at its new position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: layoutInflater.inflate(R.layout.item_search_tag,
                parent, false)

            view.findViewById<TextView>(R.id.tv_item_search_tag)
                .let { searchTagItemTextView ->
                    if (position == 0) {
                        // Position 0 always reads "全部" whatever tags[0] holds, and it searches
                        // with a null tag.
                        searchTagItemTextView.text = "全部"
                        searchTagItemTextView.setOnClickListener {
                            // The selector label takes the clicked text, so it shows the filter
                            // now in force.
                            findViewById<TextView>(R.id.tv_tag_selector_text).text = (it as TextView).text
                            // Closes the dropdown through the same flag that the selector click
                            // toggles.
                            viewModel.searchBusy.setValue(false)

                            val key = findViewById<ClearableEditText>(R.id.edtSearch).text.toString()
                            // Each tag click saves the current query to history again.
                            viewModel.saveSearch(key)

                            // The null tag here gives the same unfiltered results as the keyboard
                            // search.
                            viewModel.recentApplets.setValue(AppletSearchHelper.INSTANCE.searchAppletsWithFilter(key, null))

                            AppletSearchHelper.INSTANCE.searchAppletsByName(key, null, Function<List<Applet>, Unit> { browseResults ->
                                viewModel.hotApplets.setValue(browseResults)
                                setVisible(findViewById<TextView>(R.id.tv_search_result_empty),
                                    viewModel.recentApplets.value?.isEmpty() ?: true && viewModel.hotApplets.value?.isEmpty() ?: true)
                            })
                        }
                    } else {
                        searchTagItemTextView.text = tags[position]
                        searchTagItemTextView.setOnClickListener {
                            findViewById<TextView>(R.id.tv_tag_selector_text).text = (it as TextView).text
                            viewModel.searchBusy.setValue(false)

                            val key = findViewById<ClearableEditText>(R.id.edtSearch).text.toString()
                            viewModel.saveSearch(key)

                            // The tag text becomes the filter: tapping the tag at position 2
                            // passes tags[2] to both searches.
                            viewModel.recentApplets.setValue(AppletSearchHelper.INSTANCE.searchAppletsWithFilter(key, searchTagItemTextView.text.toString()))

                            AppletSearchHelper.INSTANCE.searchAppletsByName(key, searchTagItemTextView.text.toString(),
                                Function<List<Applet>, Unit> { browseResults ->
                                viewModel.hotApplets.setValue(browseResults)
                                setVisible(findViewById<TextView>(R.id.tv_search_result_empty),
                                    viewModel.recentApplets.value?.isEmpty() ?: true && viewModel.hotApplets.value?.isEmpty() ?: true)
                            })
                        }
                    }
                }

            return view
        }

    }

}
