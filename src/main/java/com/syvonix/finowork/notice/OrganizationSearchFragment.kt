/*
 * Shows a search screen over the organizations loaded for a parent id, filtering them by name as
 * the user types. An activity-scoped view model supplies the list, which is cached in memory.
 * Debounced text changes drive filterOrganizations, which either shows the matching rows or an
 * empty-state message with the keyword highlighted. Row checkboxes add to or remove from the view
 * model's selected set, and tapping a non-leaf row closes the screen and publishes that row as the
 * selected organization.
 */
package com.syvonix.finowork.notice

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.modules.base.MultiTypeAdapter.SimpleViewHolder
import com.syvonix.finochat.util.setVisible
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.notice.viewmodel.OrganizationViewModel
import com.syvonix.finowork.notice.viewmodel.SetLiveDataKt
import com.syvonix.utility.utils.ClipboardUtils
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.ClearableEditText
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class OrganizationSearchFragment : DisposableFragment() {
    private val parentId: String by lazy {
        // The "EXTRA_PARENT_ID" argument must be present as a String, or the first read throws on
        // the non-null cast.
        arguments?.get("EXTRA_PARENT_ID") as String
    }
    private val viewModel: OrganizationViewModel by lazy {
        // Scoped to the activity, so the selection and loaded list are shared with other fragments
        // of that activity; it needs the fragment to be attached.
        ViewModelProviders.of(activity!!).get(OrganizationViewModel::class.java)
    }
    private lateinit var organizationAdapter: MultiTypeAdapter<NoticeOrganization>
    /**
     * Latest list from the view model and the only source filtered; it is empty until the first
     * emission arrives.
     */
    private var organizations = listOf<NoticeOrganization>()
    private var searchDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_serach, container, false)
    }

    override fun onDestroyView() {
        // Disposed before the view goes away so a pending debounced emission cannot reach
        // filterOrganizations, whose requireView calls would then throw.
        searchDisposable?.dispose()
        searchDisposable = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.setSupportActionBar(requireView().findViewById(R.id.tb_search))
        appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        requireView().findViewById<ClearableEditText>(R.id.et_search).requestFocus()
        activity?.let {
            // Focus is requested first so the keyboard opens on the search field.
            ClipboardUtils.showInputBoard(it, requireView().findViewById(R.id.et_search))
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            activity?.onBackPressed()
        }

        // Skip the current text emitted on subscription, then filter after typing pauses
        searchDisposable = RxTextView.textChanges(requireView().findViewById<ClearableEditText>(R.id.et_search))
            .skip(1)
            .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .map { it.toString() }
            .subscribe {
                filterOrganizations(it)
            }

        requireView().findViewById<RecyclerView>(R.id.rv_search).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = MultiTypeAdapter<NoticeOrganization>().apply {
                registerType(
                    R.layout.item_notice_organization,
                    { SimpleViewHolder(it) },
                    fun SimpleViewHolder.(item: NoticeOrganization, position: Int) {
                        itemView.run {
                            findViewById<TextView>(R.id.tv_name).apply {
                                text = item.name
                            }

                            // The listener is replaced before isChecked is restored below, so a
                            // recycled row's old listener never fires for its previous item; the
                            // new one re-applies the state the set already holds.
                            findViewById<CheckBox>(R.id.cb_organization).setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    SetLiveDataKt.add(viewModel.selectedOrganizations, item)
                                } else {
                                    SetLiveDataKt.remove(viewModel.selectedOrganizations, item)
                                }
                            }

                            findViewById<CheckBox>(R.id.cb_organization).isChecked = viewModel.selectedOrganizations.value.orEmpty().contains(item)
                            findViewById<ImageView>(R.id.iv_organization).setVisible(!item.leaf)
                            // Highlights the search text as it is at bind time in the row's name.
                            highlightKeyword(findViewById(R.id.tv_name), requireView().findViewById<ClearableEditText>(R.id.et_search).text.toString())
                        }
                    }, null,
                    { _, item, _ ->
                        if (!item.leaf) {
                            // Leaf rows ignore taps; for a non-leaf row the screen is popped and
                            // the row is published for whoever observes selectedOrganization.
                            activity?.onBackPressed()
                            viewModel.selectedOrganization.value = item
                        }
                    }, { true }
                )
            }.also {
                this@OrganizationSearchFragment.organizationAdapter = it
            }
        }

        viewModel.loadOrganizations(parentId)

        // Each emission only replaces the cache; the adapter is not refreshed, so rows appear only
        // after the next filter.
        observe(viewModel.organizations) {
            organizations = it
        }
    }

    /**
     * An empty keyword clears the list and hides the empty state. Otherwise a case-sensitive
     * substring match is used: "Fin" matches "Finance" but not "finance". Matches fill the adapter
     * and return early; no match shows the empty state and falls through to clear the list.
     */
    private fun filterOrganizations(keyword: String) {
        if (keyword.isNotEmpty()) {
            val filteredData = organizations.filter {
                it.name.contains(keyword)
            }
            if (filteredData.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_empty).setVisible(false)
                organizationAdapter.setItems(filteredData)
                return
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_empty).setVisible(true)
                requireView().findViewById<TextView>(R.id.tv_no_match).apply {
                    text = getString(R.string.no_match, keyword)
                    highlightKeyword(this, keyword)
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_empty).setVisible(false)
            requireView().findViewById<RecyclerView>(R.id.rv_search).setVisible(true)
        }
        organizationAdapter.setItems(listOf())
    }

    /**
     * Colours only the first occurrence of keyword: for text "Sales Dept" and keyword "Dept",
     * start is 6 and stop is 10. An empty keyword gives start 0 and a zero-length span.
     */
    private fun highlightKeyword(view: TextView, keyword: String) {
        with(view) {
            val start = view.text.indexOf(keyword)
            if (start < 0) return
            val stop = keyword.length + start
            // The colour comes from a theme attribute, and the fragment must be attached for
            // context!! to succeed.
            val colorSpan = ForegroundColorSpan(this@OrganizationSearchFragment.context!!.attrColor(R.attr.TP_color_normal))
            // The text is replaced by a spannable copy of itself, so the span covers only the
            // plain string.
            text = SpannableStringBuilder(view.text.toString()).apply {
                setSpan(colorSpan, start, stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
