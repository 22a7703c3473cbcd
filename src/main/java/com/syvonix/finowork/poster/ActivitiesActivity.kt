/*
 * Shows a picker list of activities and hands the tapped one back to the calling screen as its
 * result. onCreate sets up a RecyclerView with a single item layout and subscribes to two
 * PosterViewModel streams. The activities stream fills the adapter and switches to an empty layout
 * when a page has no content. The loading stream opens and closes a dialog. The click handler ends
 * the flow by setting the result and finishing.
 */
package com.syvonix.finowork.poster

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.modules.custom.LoadingDialogKt
import com.syvonix.finochat.util.createListDivider
import com.syvonix.finowork.R
import com.syvonix.finowork.model.ActivityDetail
import com.syvonix.finowork.poster.viewmodel.PosterViewModel
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class ActivitiesActivity : BaseActivity() {

    private val viewModel: PosterViewModel by lazy {
        ViewModelProviders.of(this).get(PosterViewModel::class.java)
    }

    companion object {
        /**
         * Result-intent key for the chosen ActivityDetail; putExtra with an object only compiles
         * if ActivityDetail is Serializable or Parcelable.
         */
        const val EXTRA_ACTIVITY = "EXTRA_ACTIVITY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activities)
        initToolBar(findViewById(R.id.tb_activities))
        val recyclerView = findViewById<RecyclerView>(R.id.rv_activity)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.addItemDecoration(createListDivider(recyclerView.context))
        val adapter = MultiTypeAdapter<ActivityDetail>().apply {
            registerType(
                    R.layout.item_activity,
                    { MultiTypeAdapter.SimpleViewHolder(it) },
                    fun MultiTypeAdapter.SimpleViewHolder.(item: ActivityDetail, position: Int) {
                        val title = itemView.findViewById<TextView>(R.id.tv_title)
                        // A null topic shows as a blank title.
                        title.text = item.topic ?: ""
                        val address = itemView.findViewById<TextView>(R.id.tv_location)
                        address.text = "地点：${item.addr}"
                        val time = itemView.findViewById<TextView>(R.id.tv_time)
                        time.text = "时间：${item.startDate} ${item.periodStart}-${item.periodEnd}"
                    }, null,
                    { _, item: ActivityDetail, _ ->
                        val intent = Intent().apply {
                            putExtra(EXTRA_ACTIVITY, item)
                        }
                        // The caller gets RESULT_OK with the item under EXTRA_ACTIVITY; finish()
                        // then returns control to it.
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }, { true }
            )
        }
        recyclerView.adapter = adapter
        // Wraps the list so the empty layout can replace it in place, on the given grey
        // background.
        val statusLayoutManager = StatusLayoutManager.Builder(recyclerView)
                .setEmptyLayout(R.layout.empty_activity)
                .setDefaultLayoutsBackgroundColor(Color.parseColor("#efeff4"))
                .build()
        viewModel.loadActivities(0, 100, 0)
        observe(viewModel.activities) {
            // addItems is called for every emission, so each page is added to whatever the adapter
            // already holds.
            adapter.addItems(it.content)
            // Nothing here switches back from the empty layout, so once an empty page arrives it
            // stays shown.
            if (it.content.isEmpty()) {
                statusLayoutManager.showEmptyLayout()
            }
        }
        // Dialog is built once up front and only toggled by the loading stream afterwards.
        val loadingDialog = LoadingDialogKt.loadingDialog(this, "")
        observe(viewModel.loading) {
            LoadingDialogKt.toggleVisibility(loadingDialog, it)
        }
    }

}
