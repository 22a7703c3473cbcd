/*
 * Shows a paged, filterable list of tasks backed by TaskViewModel. The activity observes the
 * ViewModel's filter, refreshing flag, page data and error streams and renders them into a
 * RecyclerView with two row types: task rows and a text header placed above finished tasks.
 * Choosing a filter, pulling to refresh, a successful checkbox toggle, a TaskRefreshEvent on RxBus
 * and onCreate itself all call loadTask(). Scrolling near the end calls loadTask(page + 1), and
 * the page-data observer either replaces the rows or appends to them.
 */
package com.syvonix.finowork.task

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.modules.base.MultiTypeAdapter2
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.matrix.MatrixUtilsKt.isCurrentUser
import com.syvonix.finowork.task.TaskStatusKt.switchTaskStatus
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.createEmptyView
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.EndlessScrollListener
import com.syvonix.finochat.widget.ItemDiffCallback
import com.syvonix.finochat.widget.SpacingDecoration
import com.syvonix.finowork.R
import com.syvonix.finowork.model.Task
import com.syvonix.finowork.model.TaskFilter
import com.syvonix.finowork.model.TaskRefreshEvent
import com.syvonix.finowork.model.TaskStatus
import com.syvonix.finowork.notice.NoticeAttachment
import com.syvonix.utility.utils.attrColor
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_task.*
import kotlinx.android.synthetic.main.item_task.view.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class TaskActivity : BaseActivity() {

    /**
     * Created lazily on first use inside onCreate and scoped to this activity through
     * ViewModelProviders.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(TaskViewModel::class.java)
    }

    @Suppress("LABEL_NAME_CLASH")
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // 创建任务
        fab_create_task.setOnClickListener {
            startActivity<TaskCreateActivity>()
        }

        // 筛选
        l_filter.setOnClickListener {
            ic_filter.animate().rotation(180f).start()
            // The popup gets the filter labels in enum order and the current filter's index.
            // Dismissing it rotates the arrow back.
            showFilterPopup(
                this,
                l_filter,
                TaskFilter.values().map { it.value },
                TaskFilter.values().indexOf(viewModel.filter.value),
                {
                    // The selected index maps straight back to the enum because the labels were
                    // built from values() in the same order.
                    viewModel.filter.value = TaskFilter.values()[it]
                    viewModel.loadTask()
                },
                PopupWindow.OnDismissListener { ic_filter.animate().rotation(0f).start() }
            )
        }
        observe(viewModel.filter) {
            filter.text = it.value
        }

        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener { viewModel.loadTask() }
        swipeRefreshLayout.setColorSchemeColors(attrColor(R.attr.TP_color_normal))
        observe(viewModel.refreshing) { swipeRefreshLayout.isRefreshing = it }

        // 空布局
        val mStatusLayoutManager = StatusLayoutManager.Builder(recyclerview)
            .setEmptyLayout(createEmptyView(R.drawable.sdk_task_blank, "暂无任务"))
            .build()

        // 列表
        lateinit var endless: EndlessScrollListener
        recyclerview.addItemDecoration(SpacingDecoration(dip(6), false, false))
        val adapter = MultiTypeAdapter2(ItemDiffCallback<TypeData>())
        // 1.任务
        adapter.addType(R.layout.item_task, fun RecyclerView.ViewHolder.(item: TypeData, position: Int) {
            val task = item.value as Task
            itemView.setBackgroundColor(if (task.readStatus == "unread") Color.parseColor("#F0F6FF") else Color.WHITE)

            // 任务状态
            var isChanging = false
            val setStatus = { finished: Boolean ->
                isChanging = true
                itemView.cb_select.isChecked = finished
                isChanging = false
            }
            // Only the task's creator can always toggle. Other users can toggle only while the
            // task is still STARTING.
            itemView.cb_select.isEnabled = isCurrentUser(task.creator.fcid) || task.status == TaskStatus.STARTING.status
            itemView.cb_select.setOnCheckedChangeListener { _, isChecked ->
                if (isChanging) return@setOnCheckedChangeListener
                // A true result reloads the list. A false result or an error puts the checkbox
                // back to its previous state, and an error also shows a toast.
                switchTaskStatus(this@TaskActivity, task).subscribe({
                    if (it) viewModel.loadTask() else setStatus(!isChecked)
                }, {
                    toast("更新失败")
                    setStatus(!isChecked)
                })
            }
            // Runs after the new listener is set, so the isChanging guard applies. The creator
            // sees the task checked when the whole task is closed, and a receiver sees it checked
            // when their own part is finished.
            setStatus(if (isCurrentUser(task.creator.fcid)) task.status == TaskStatus.CLOSED.status else task.personStatus == "finished")

            // 内容
            itemView.content.text = task.content.message.substringBefore("\n")
            // Rows the user has finished use the same text color with lower alpha, so they look
            // faded.
            itemView.content.setTextColor(Color.parseColor(if (task.personStatus != "finished") "#030d1e" else "#4d030d1e"))
            itemView.closed.setVisible(task.status == TaskStatus.CLOSED.status)

            // 附件
            NoticeAttachment.bindAttachment(this@TaskActivity, itemView.attachment, task.file)

            // 截止时间
            itemView.end_time.text =
                if (task.endTime == 0L) "长期任务"
                else DateUtils.format(task.endTime, true, false, false, false) + "截止"

            // 任务状态
            itemView.task_status.setVisible(task.personStatus == "unfinished" && task.overdueDay >= 0)
            // For example, overdueDay 0 gives "today is the deadline", 3 gives "overdue 3 days",
            // and 5 or more gives a plain "overdue".
            itemView.task_status.text =
                when {
                    task.overdueDay == 0 -> "今天截止"
                    task.overdueDay < 5 -> "逾期${task.overdueDay}天"
                    else -> "已逾期"
                }

            // 发送人
            itemView.sender.text =
                if (isCurrentUser(task.creator.fcid)) "我发出的"
                else task.creator.name
            // Looks up the friend-info service through ARouter and opens the creator's profile.
            itemView.sender.setOnClickListener {
                ARouter.getInstance().navigation(IFriendInfoManager::class.java)
                    .toActivity(this@TaskActivity, task.creator.fcid, null)
            }

            // 创建时间
            itemView.create_time.text = DateUtils.format(task.createTime, false, true, true, true)

            // 任务动态条数
            itemView.unread_count.text = "${task.totalReplyCount}条动态"

            // 执行人完成情况
            itemView.finished_status.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (task.finishedTotal == task.receiverTotal) R.drawable.sdk_task_list_completed else R.drawable.sdk_task_list_executive
                , 0, 0, 0
            )
            // The completed icon is chosen only when every receiver has finished, for example 3/3.
            // A count like 2/3 gets the executing icon.
            itemView.finished_status.text = "${task.finishedTotal}/${task.receiverTotal}人已完成"

            // 未读任务动态数
            itemView.feed_badge.setVisible(task.unreadReplyCount > 0)
            itemView.feed_badge.setNumber(task.unreadReplyCount)
        }, null, { _, item: TypeData, position: Int ->
            startActivity<TaskDetailActivity>("taskId" to (item.value as Task).taskId)
            (item.value as Task).unreadReplyCount = 0
            (item.value as Task).readStatus = "read"
            // Marks the clicked task as read in place and rebinds that row, so the unread
            // background and badge clear without a reload.
            adapter.notifyItemChanged(position)
        }, { it.value is Task })
        // 2."已完成的"标题
        adapter.addItemType({
            // The header row is built in code rather than inflated. Its type matches any row whose
            // value is not a Task.
            val textView = TextView(it.context)
            textView.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, it.context.dip(32))
            textView.textSize = 15f
            textView.setBackgroundColor(Color.parseColor("#f6f6f6"))
            textView.setTextColor(Color.parseColor("#b3030d1e"))
            textView.setPadding(it.context.dip(16), it.context.dip(12), 0, 0)
            textView.text = "已完成的"
            return@addItemType textView
        }, { MultiTypeAdapter.SimpleViewHolder(it) }, { _, _, _ -> }, null, null, { !(it.value is Task) })
        observe(viewModel.pageData) {
            // A first page toggles the empty or success layout, resets paging and scrolls to the
            // top after a short delay.
            if (it.currentPage == 1) {
                if (it.items.isEmpty()) mStatusLayoutManager.showEmptyLayout()
                else mStatusLayoutManager.showSuccessLayout()
                // endless is assigned at the line below the adapter setup, before the first
                // loadTask call.
                endless.reset()
                recyclerview.postDelayed({ recyclerview.scrollToPosition(0) }, 100)
            }
            val list = if (it.currentPage == 1) {
                emptyList()
            } else {
                // Later pages keep only the existing Task rows and drop the old header, so the
                // header is recomputed once over the combined list.
                adapter.items.filter { it.value is Task }
            }

            val rows = (list + it.items.map { TypeData(it) }).toMutableList()

            // Only the DO and SENDER filters get a header. It goes above the first closed or
            // finished task. For example, with rows [unfinished, finished, finished] it lands at
            // index 1.
            if (listOf(TaskFilter.DO, TaskFilter.SENDER).contains(viewModel.filter.value)) {
                val index = rows.indexOfFirst { (it.value as Task).status == TaskStatus.CLOSED.status || (it.value as Task).personStatus == "finished" }
                if (index >= 0) rows.add(index, TypeData("finished"))
            }
            adapter.submitList(rows)

            // A page with no items turns off auto-loading, which stops further page requests.
            endless.setAutoLoadEnabled(it.items.isNotEmpty())
        }

        recyclerview.adapter = adapter
        endless = EndlessScrollListener(recyclerview.layoutManager!!, { page, _, _ ->
            viewModel.loadTask(page + 1)
        }, 10, 4)
        recyclerview.addOnScrollListener(endless)

        // 错误提示
        observe(viewModel.error) {
            toast("加载失败")
            mStatusLayoutManager.showEmptyLayout()
        }

        // Starts the first load only after every observer and the scroll listener are in place.
        // The RxBus subscription below reloads on each TaskRefreshEvent and is disposed through
        // onDestroyDisposer.
        viewModel.loadTask()

        // 通知刷新
        onDestroyDisposer.add(
            RxBus.instance.bus.ofType(TaskRefreshEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { viewModel.loadTask() }
        )
    }
}
