/*
 * Lets the user pick organizations from a tree, one level at a time, and returns the chosen ones
 * as the activity result. The activity and each OrganizationFragment share one
 * OrganizationViewModel. selectedOrganizations holds the current selection, seeded from the
 * intent's EXTRA_ORGANIZATIONS list. selectedOrganization is set by a fragment when a row is
 * opened, and the activity answers by pushing a new level. The selection drives the confirm button
 * and the summary text. Search opens OrganizationSearchFragment in its own container, using the
 * current level's id as the parent.
 */
package com.syvonix.finowork.notice

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.notice.viewmodel.OrganizationViewModel
import com.syvonix.finowork.notice.viewmodel.SetLiveDataKt

class OrganizationActivity : BaseActivity() {

    companion object

    /**
     * The fragments fetch the same class from the activity's scope, so they get this same instance
     * and share its selection and navigation state.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(OrganizationViewModel::class.java) }
    private val organizations by lazy {
        intent.getParcelableArrayListExtra<NoticeOrganization>("EXTRA_ORGANIZATIONS")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organization)
        val toolbar = findViewById<Toolbar>(R.id.tb_organization)
        initToolBar(toolbar)

        // After recreation the fragment manager has already restored the "root" fragment, so it is
        // reused instead of being added a second time on top of it.
        supportFragmentManager.findFragmentByTag("root")
            ?.let { supportFragmentManager.beginTransaction().show(it).commit() }
            ?: run {
                supportFragmentManager.beginTransaction()
                        .add(R.id.container,
                                OrganizationFragment().apply {
                                    arguments = Bundle().apply { putString("EXTRA_GROUP_ID", "root") }
                                },
                                "root")
                        .commit()
            }

        // Seeds the selection only when the activity is not being rebuilt after a configuration
        // change, so the preselected list is not re-added over the user's edits.
        if (lastNonConfigurationInstance == null) {
            for (organization in organizations) {
                SetLiveDataKt.add(viewModel.selectedOrganizations, organization)
            }
        }

        // Each opened organization replaces the container with a level tagged by its id. Because
        // it is added to the back stack, Back returns to the previous level.
        observe(viewModel.selectedOrganization) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container,
                            OrganizationFragment().apply {
                                arguments = Bundle().apply { putString("EXTRA_GROUP_ID", it.id) }
                            },
                            it.id
                    )
                    .addToBackStack(null)
                    .commit()
        }

        observe(viewModel.selectedOrganizations) {
            if (it.isNotEmpty()) {
                // Joins the names with commas: for selected names A and B this gives "A,B". reduce
                // would throw on an empty list, which the isNotEmpty check above prevents.
                val desc = it.map { it.name }.reduce { acc, s -> "$acc,$s" }
                findViewById<Button>(R.id.bt_confirm).apply {
                    isEnabled = true
                    // Shows the selection count, so two selected organizations give 确定(2).
                    text = "确定(${it.size})"
                }
                findViewById<TextView>(R.id.tv_selected_desc).text = "已选择：$desc"
            } else {
                findViewById<Button>(R.id.bt_confirm).apply {
                    text = "确定"
                    isEnabled = false
                }
                findViewById<TextView>(R.id.tv_selected_desc).text = ""
            }
        }

        findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            val intent = Intent().apply {
                putParcelableArrayListExtra("EXTRA_ORGANIZATIONS",
                        ArrayList<NoticeOrganization>().apply {
                            // A null selection yields an empty result list instead of failing.
                            viewModel.selectedOrganizations.value?.let {
                                addAll(it)
                            }
                        }
                )
            }
            setResult(RESULT_OK, intent)
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            // The tag of the last fragment in the list (its group id) is used as the parent id for
            // the search; this throws if no fragment is attached.
            val parentId = supportFragmentManager.fragments.let {
                it[it.size - 1].tag
            }

            // Shows an existing search fragment when there is one. Otherwise it adds a new one to
            // fl_search on the back stack, so Back closes the search.
            supportFragmentManager.findFragmentByTag(
                    OrganizationSearchFragment::class.java.name
            )
                    ?.let { supportFragmentManager.beginTransaction().show(it).commit() }
                    ?: run {
                        supportFragmentManager.beginTransaction()
                                .add(R.id.fl_search,
                                        OrganizationSearchFragment().apply {
                                            arguments = Bundle().apply { putString("EXTRA_PARENT_ID", parentId) }
                                        },
                                        OrganizationSearchFragment::class.java.name
                                )
                                .addToBackStack(null)
                                .commit()
                    }
        }
    }
}
