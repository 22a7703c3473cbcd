/*
 * Shows one level of the organization tree: the children of the group id passed in its arguments,
 * each with a checkbox. Checking a row adds it to the activity-shared selectedOrganizations, and
 * unchecking removes it. Tapping a non-leaf row sets selectedOrganization, which the activity
 * turns into a deeper level. Rows are loaded through a fragment-scoped view model, and its
 * organizations feed the adapter, with an empty-state layout for an empty result.
 */
package com.syvonix.finowork.notice

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.modules.base.MultiTypeAdapter.SimpleViewHolder
import com.syvonix.finochat.util.createEmptyView
import com.syvonix.finochat.util.setVisible
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.notice.viewmodel.OrganizationViewModel
import com.syvonix.finowork.notice.viewmodel.SetLiveDataKt
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class OrganizationFragment : DisposableFragment() {

    companion object

    /**
     * The activity always sets this, to "root" or to an opened organization's id. The cast
     * requires the argument to be present.
     */
    private val groupId by lazy {
        arguments?.get("EXTRA_GROUP_ID") as String
    }

    /**
     * Activity scope, so this is the activity's instance and holds the shared selection.
     */
    private val viewModel by lazy { ViewModelProviders.of(activity!!).get(OrganizationViewModel::class.java) }

    /** This level's own rows, apart from the other levels' and the search's loads. */
    private val levelModel by lazy { ViewModelProviders.of(this).get(OrganizationViewModel::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_organization, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rvOrganization = view.findViewById<RecyclerView>(R.id.rv_organization)

        // Wraps the list so an empty-state view with a light gray background can replace it.
        val slManager = StatusLayoutManager.Builder(rvOrganization)
                .setEmptyLayout(context!!.createEmptyView(R.drawable.empty,
                        "暂无数据"))
                .setDefaultLayoutsBackgroundColor(Color.parseColor("#f6f6f6"))
                .build()

        rvOrganization.apply {
            layoutManager = LinearLayoutManager(context)
        }

        val organizationAdapter = MultiTypeAdapter<NoticeOrganization>().apply {
            registerType(R.layout.item_notice_organization, { SimpleViewHolder(it) }, fun SimpleViewHolder.(data: NoticeOrganization, position: Int) {
                itemView.findViewById<TextView>(R.id.tv_name).text = data.name
                // Posted so the checkbox is laid out before its hit rect is read.
                itemView.post {
                    // Widen the checkbox's touch area to the right
                    itemView.findViewById<CheckBox>(R.id.cb_organization).let {
                        val bounds = Rect()
                        it.getHitRect(bounds)
                        // Extends the tap area 200 pixels past the checkbox's right edge.
                        bounds.right += 200
                        (it.parent as View).touchDelegate =
                                TouchDelegate(bounds, itemView.findViewById<CheckBox>(R.id.cb_organization))
                    }

                    // Attached only after the checked state below has been set, so binding a row
                    // never fires an add or remove.
                    itemView.findViewById<CheckBox>(R.id.cb_organization)
                            .setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    SetLiveDataKt.add(viewModel.selectedOrganizations, data)
                                } else {
                                    SetLiveDataKt.remove(viewModel.selectedOrganizations, data)
                                }
                            }
                }

                // A recycled holder still carries the previous row's listener. Clearing it keeps
                // the isChecked assignment from changing the selection for the wrong data.
                itemView.findViewById<CheckBox>(R.id.cb_organization).setOnCheckedChangeListener(null)
                // A null selection counts as empty, so the row shows unchecked.
                itemView.findViewById<CheckBox>(R.id.cb_organization).isChecked =
                        (viewModel.selectedOrganizations.value ?: emptySet()).contains(data)

                // The indicator's visibility follows whether the row can be opened, the same
                // non-leaf test the click handler uses.
                itemView.findViewById<ImageView>(R.id.iv_organization)
                        .setVisible(data.leaf.not())
            }, null, { _, data, _ ->
                if (data.leaf.not()) {
                    // Leaf rows are only selectable. Only non-leaf rows navigate, through the
                    // shared view model.
                    viewModel.selectedOrganization.value = data
                }
            }, { true })
        }

        rvOrganization.adapter = organizationAdapter

        // Runs on every view creation, so returning to this level reloads its rows.
        levelModel.loadOrganizations(groupId)

        observe(levelModel.organizations) {
            if (it.isEmpty()) {
                // Shows the empty state when the loaded list is empty.
                slManager.showEmptyLayout()
            }

            // Items are set even when empty, which replaces any rows shown before.
            organizationAdapter.setItems(it)
        }
    }
}
