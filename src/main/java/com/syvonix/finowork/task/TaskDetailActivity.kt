/*
 * Shows one task and its discussion feed, and lets the user change the task's completion state,
 * reply with text, @-mention people or upload an attachment. The task id comes from the launching
 * intent and is stored on the view model. The task and reply observers bind the header and the
 * tabbed reply list. Text sends and finished uploads both go through sendReply, which clears the
 * input and the mention list, reloads replies and broadcasts a TaskRefreshEvent. viewModel.users
 * holds the current mentions: a reply click, the mention picker and the delete key change it, and
 * the send button reads it.
 */
package com.syvonix.finowork.task

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.MatrixUtilsKt.isCurrentUser
import com.syvonix.finowork.task.TaskStatusKt.switchTaskStatus
import com.syvonix.finochat.repository.matrix.mediaSize
import com.syvonix.finowork.api.deleteComment
import com.syvonix.finochat.repository.matrix.MatrixMediaKt.uploadMediaMessage
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.MediaPicker
import com.syvonix.finochat.util.RecentEmojiPanel
import com.syvonix.finochat.util.completableIoMain
import com.syvonix.finochat.util.createListDivider
import com.syvonix.finochat.util.visible
import com.syvonix.finochat.widget.InputMenu
import com.syvonix.finochat.widget.ItemDiffCallback
import com.syvonix.finochat.widget.SheetCallbacks
import com.syvonix.finowork.R
import com.syvonix.finowork.api.taskApi
import com.syvonix.finowork.model.NoticeFile
import com.syvonix.finowork.model.NoticeStatus
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.model.TaskFlow
import com.syvonix.finowork.model.TaskRefreshEvent
import com.syvonix.finowork.model.TaskReply
import com.syvonix.finowork.model.TaskStatus
import com.syvonix.finowork.notice.AtUserHelper
import com.syvonix.finowork.notice.NoticeAttachment
import com.syvonix.utility.utils.ClipboardUtils
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.syvonix.utility.views.LoadingDialog
import com.jakewharton.rxbinding2.widget.textChanges
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.activity_task_detail.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

@Route(path = "/finowork/taskDetailActivity")
class TaskDetailActivity : BaseActivity() {

    /**
     * Scoped to this activity through ViewModelProviders, so task and reply data outlive
     * configuration changes; it is first touched in onCreate, after super.onCreate.
     */
    val viewModel by lazy {
        ViewModelProviders.of(this).get(TaskDetailViewModel::class.java)
    }

    /**
     * The callback receives the picked items but only uploads the first one; picker results reach
     * it through onActivityResult.
     */
    private val uploader = MediaPicker(this, 1) { items ->
        val pd = LoadingDialog(this, "正在上传...")
        // The dialog stays up for the whole upload, and doFinally dismisses it on success and on
        // error alike.
        pd.show()
        items[0].type = "notice"
        uploadMediaMessage(items[0])
            .doFinally { pd.dismiss() }
            .subscribe({
                          // The uploaded message is turned into a NoticeFile and sent as a reply
                          // with no text; a null mediaSize becomes 0.
                          sendReply(
                              null,
                              NoticeFile(
                                  it.msgtype,
                                  it.body,
                                  it.mimeType,
                                  it.mediaSize() ?: 0L,
                                  it.url
                              )
                          )
                      }) {
                // On failure the error is logged, a toast is shown and nothing is sent.
                AppLogger.logger.logErrorWithThrowable("TaskDetailActivity", "upload", it)
                toast("上传失败")
            }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Pins the tab strip at the top once it scrolls past: with flow_count.top 400 and scrollY
        // 550 it shifts down by 150; at scrollY 300 it gets max(0, -100) = 0. Elevation is 2dp
        // only while pinned.
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            inputKeyboard.resetFuncLayout()
            flow_count.translationY = Math.max(0, scrollY - flow_count.top).toFloat()
            ViewCompat.setElevation(flow_count, if (scrollY - flow_count.top > 0) dip(2).toFloat() else 0f)
        })

        // Must be set before loadTaskDetail at the end of onCreate, which loads this id.
        viewModel.taskId = intent.getStringExtra("taskId")

        // Runs on every task emission, rebinding the header and replacing the click and check
        // listeners each time.
        observe(viewModel.taskLiveData) { task ->
            // 优化重复更新checkbox的问题
            var inChange = false
            // Sets the checkbox from code while raising inChange, so the listener below skips it
            // and does not trigger another status switch. Each emission gets its own flag,
            // captured by its own listener.
            val updateCheckbox: (Boolean) -> Unit = {
                inChange = true
                cb_select.isChecked = it
                inChange = false
            }
            // Only the creator, or anyone while the task status is STARTING, can toggle the
            // checkbox.
            cb_select.isEnabled = isCurrentUser(task.creator.fcid) || task.status == TaskStatus.STARTING.status
            cb_select.setOnCheckedChangeListener { _, isChecked ->
                if (inChange) return@setOnCheckedChangeListener
                // A true result reloads the task and tells other screens to refresh. A false
                // result or an error flips the box back to its previous state, and the inChange
                // guard keeps that revert from firing a second switch.
                switchTaskStatus(this, task)
                    .subscribe({
                                  if (it) {
                                      viewModel.loadTaskDetail()
                                      RxBus.instance.post(TaskRefreshEvent())
                                  } else {
                                      updateCheckbox(!isChecked)
                                  }
                              }) {
                        toast("更新失败")
                        updateCheckbox(!isChecked)
                    }
            }
            // The creator sees the box checked when the whole task is CLOSED; a receiver sees it
            // checked when their own personStatus is finished.
            updateCheckbox(if (isCurrentUser(task.creator.fcid)) {
                               task.status == TaskStatus.CLOSED.status
                           } else {
                               task.personStatus == "finished"
                           })
            content.text = task.content.message
            // Finished tasks use the same text color with a partial alpha prefix, so the body
            // appears dimmed.
            content.setTextColor(Color.parseColor(
                    if (task.personStatus == "finished") "#4d030d1e" else "#030d1e"
            ))
            // Posted so lineCount is read after layout. Above 12 lines the show-all control
            // appears, and tapping it lifts the line cap and hides itself.
            content.post {
                if (content.lineCount > 12) {
                    show_all.visible = true
                    show_all.setOnClickListener {
                        content.maxLines = Int.MAX_VALUE
                        show_all.visible = false
                    }
                }
            }
            // 附件
            NoticeAttachment.bindAttachment(this, attachment, task.file)
            // 发件人
            sender.text = if (isCurrentUser(task.creator.fcid)) {
                "我发出的"
            } else {
                task.creator.name
            }
            // Opens the creator's profile through the IFriendInfoManager service looked up with
            // ARouter.
            sender.setOnClickListener {
                ARouter.getInstance().navigation(IFriendInfoManager::class.java)
                    .toActivity(this, task.creator.fcid, null)
            }
            // An endTime of 0 marks an open-ended task; any other value is formatted as a
            // deadline.
            end_time.text = if (task.endTime == 0L) {
                "长期任务"
            } else {
                DateUtils.format(task.endTime, true, false, false, false) + "截止"
            }
            // The badge shows only for unfinished tasks whose overdueDay is 0 or more.
            overdue_date.visible = task.personStatus == "unfinished" && task.overdueDay >= 0
            // overdueDay 0 shows due today, 1 to 4 shows that many overdue days (3 gives 逾期3天),
            // and 5 or more shows a generic overdue label.
            overdue_date.text = when {
                task.overdueDay == 0 -> {
                    "今天截止"
                }
                task.overdueDay < 5 -> {
                    "逾期${task.overdueDay}天"
                }
                else -> {
                    "已逾期"
                }
            }
            create_time.text = DateUtils.format(
                    task.createTime, false, true, true, true
            )
            // Opens the receiver list for this task id.
            l_receiver.setOnClickListener {
                startActivity<TaskReceiverActivity>(
                        "taskId" to task.taskId
                )
            }
            // Lists at most two receiver names, joined with commas, and adds the total only when
            // there are more than two: five receivers give "A,B等5人".
            receiver.text = "执行人: ${
                task.getReceivers()
                    .take(2)
                    .joinToString(",") { it.name }
            }${if (task.receiverTotal > 2) {
                "等${task.receiverTotal}人"
            } else ""}"
            // Reads as finished count over receiver count, for example 3/5.
            finished_status.text = "${task.finishedTotal}/${task.receiverTotal}完成"
        }

        flow_count.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Tab 0 shows every reply and tab 1 only contentType 1 replies, both taken from the
            // latest replyLiveData value. It returns early while rv_flow has no adapter, because
            // adding the first tab can select it before the adapter is attached at the end of
            // setup.
            override fun onTabSelected(tab: TabLayout.Tab) {
                @Suppress("UNCHECKED_CAST")
                val adapter = rv_flow.adapter as MultiTypeAdapter<TaskReply>? ?: return
                val replies = if (tab.position == 0) {
                    viewModel.replyLiveData.value ?: listOf()
                } else viewModel.replyLiveData.value?.filter { it.contentType == 1 } ?: listOf()
                adapter.setItems(replies)
            }

        })

        // Tabs start with zero counts; the observer below rewrites the labels on each reply
        // emission.
        flow_count.addTab(flow_count.newTab().apply { text = "全部(0)" })
        flow_count.addTab(flow_count.newTab().apply { text = "只看回复(0)" })
        observe(viewModel.replyLiveData) {
            flow_count.getTabAt(0)?.text = "全部(${it.size})"
            flow_count.getTabAt(1)?.text = "只看回复(${it.count { it.contentType == 1 }})"
        }
        rv_flow.addItemDecoration(createListDivider(rv_flow.context))
        // One adapter with two row layouts, chosen per item by the trailing predicates:
        // contentType 2 rows are flow entries, and contentType 1 rows are replies.
        val adapter = MultiTypeAdapter<TaskReply>()

        adapter.registerType(
                R.layout.item_task_flow,
                fun RecyclerView.ViewHolder.(itemData: TaskReply, position: Int) {
                    // Flow types 1 and 4 get the finished icon, 2 and 3 the undone icon, and 5 the
                    // closed icon. Any other type sets resource 0, which leaves the icon empty.
                    // Flow rows require non-null content or the !! throws.
                    itemView.findViewById<ImageView>(R.id.icon).setImageResource(
                            when (itemData.content!!.flowType) {
                                1, 4 -> R.drawable.sdk_task_finished
                                2, 3 -> R.drawable.sdk_task_undone
                                5 -> R.drawable.sdk_task_closed
                                else -> 0
                            }
                    )
                    itemView.findViewById<TextView>(R.id.message).text = itemData.content!!.message
                    // A missing createTime is formatted as 0.
                    itemView.findViewById<TextView>(R.id.date).text = DateUtils.format(
                            itemData.createTime ?: 0L, false, true, true, true
                    )
                }, null, null,
                { it.contentType == 2 }
        )
        adapter.registerType(
                R.layout.item_notice_reply,
                fun RecyclerView.ViewHolder.(itemData: TaskReply, position: Int) {
                    itemView.findViewById<RoundedImageView>(R.id.avatar).apply {
                        ImageLoaders.userAvatarLoader().loadDefault(context, itemData.from.fcid, this)
                    }
                    itemView.findViewById<RoundedImageView>(R.id.avatar).setOnClickListener {
                        ARouter.getInstance().navigation(IFriendInfoManager::class.java)
                            .toActivity(rv_flow.context, itemData.from.fcid, null)
                    }
                    // A reply counts as unread only when the current user's entry among its
                    // receivers has the unread status; with no such entry it is treated as read.
                    val isUnread = itemData.receivers?.find {
                        isCurrentUser(it.fcid)
                    }?.readStatus == NoticeStatus.unread.name
                    itemView.findViewById<View>(R.id.badge).visible = false
                    (itemView.tag as? Runnable)?.let { itemView.removeCallbacks(it) }
                    // Unread replies are tinted, then switch back to the normal selector
                    // background after 3000 ms. The runnable is kept in the view tag so a rebind
                    // can cancel it.
                    if (isUnread) {
                        val r = Runnable {
                            itemView.setBackgroundResource(R.drawable.selector_bg_white)
                        }
                        itemView.setBackgroundColor(Color.parseColor("#F0F6FF"))
                        itemView.postDelayed(r, 3000)
                        itemView.tag = r
                    } else {
                        itemView.setBackgroundResource(R.drawable.selector_bg_white)
                    }
                    // The current user's own replies show 我 in place of their name.
                    itemView.findViewById<TextView>(R.id.username).apply {
                        text = if (isCurrentUser(itemData.from.fcid)) "我" else itemData.from.name
                        setOnClickListener {
                            ARouter.getInstance().navigation(IFriendInfoManager::class.java).toActivity(
                                this@TaskDetailActivity, itemData.from.fcid, null
                            )
                        }
                    }
                    itemView.findViewById<TextView>(R.id.date).text = DateUtils.format(
                            itemData.createTime ?: 0L, false, true, true, true
                    )
                    // Hides the text view when the message is null or empty, as with
                    // attachment-only replies.
                    itemView.findViewById<TextView>(R.id.content).apply {
                        text = itemData.content?.message
                        visible = !itemData.content?.message.isNullOrEmpty()
                    }
                    NoticeAttachment.bindAttachment(
                        this@TaskDetailActivity,
                        itemView.findViewById<FrameLayout>(R.id.attachment),
                        itemData.file
                    )
                    // A long press shows a copy menu anchored at the username and consumes the
                    // event; copying does nothing when the reply has no content.
                    itemView.setOnLongClickListener {
                        val popupMenu = PopupMenu(rv_flow.context, itemView.findViewById(R.id.username), Gravity.START)
                        popupMenu.menu.add("复制")
                        popupMenu.setOnMenuItemClickListener {
                            // 仅含附件的回复没有文字内容
                            itemData.content?.let { content ->
                                ClipboardUtils.copyText(this@TaskDetailActivity, content.message)
                            }
                            true
                        }
                        popupMenu.show()
                        true
                    }
                },
                // 自己的回复可删除，他人的回复则@对方
                null, { _, itemData: TaskReply, _ ->
                    if (isCurrentUser(itemData.from.fcid)) {
                        // The user's own reply gets a sheet with delete (id 1) and cancel (id 0);
                        // only id 1 does anything.
                        BottomSheet.Builder(rv_flow.context)
                            .addMenuItem(BottomSheetMenuItem(rv_flow.context, 1, "删除", null))
                            .addMenuItem(BottomSheetMenuItem(rv_flow.context, 0, "取消", null))
                            .setListener(SheetCallbacks(null, { _, item: MenuItem, _ ->
                                if (item.itemId == 1) {
                                    // Deletes by task id and the reply's fromCommentId, which must
                                    // be non-null. On success it toasts, broadcasts a refresh for
                                    // this task and reloads the replies.
                                    taskApi.deleteComment(
                                        viewModel.taskId,
                                        itemData.fromCommentId!!
                                    )
                                        .completableIoMain()
                                        .subscribe({
                                                      toast("删除成功")
                                                      RxBus.instance.post(TaskRefreshEvent(viewModel.taskId))
                                                      viewModel.loadReplies(viewModel.taskId)
                                                  }) {
                                            AppLogger.logger.logErrorWithThrowable("TaskDetailActivity", "delete", it)
                                            toast("删除失败")
                                        }
                                }
                            }))
                            .show()
                        // Closes the emoji or function panel while the sheet is open.
                        inputKeyboard.resetFuncLayout()
                    } else {
                        // Tapping someone else's reply makes it the parent of the next reply and
                        // mentions its author. The contains check keeps the same user from being
                        // appended twice, but the keyboard opens in both cases.
                        if (!viewModel.users.contains(itemData.from)) {
                            viewModel.setParentReplyId(itemData.fromCommentId)
                            viewModel.setReplyUser(itemData.from)
                            viewModel.users.add(itemData.from)
                            inputKeyboard.emotionEditText.text.append("@${itemData.from.name} ")
                        }
                        ClipboardUtils.showInputBoard(this@TaskDetailActivity, inputKeyboard.emotionEditText)
                    }
                },
                { it.contentType == 1 }
        )
        // Keeps the list in step with new data while respecting whichever tab is selected.
        observe(viewModel.replyLiveData) {
            adapter.setItems(if (flow_count.selectedTabPosition == 1) it.filter { it.contentType == 1 } else it)
        }
        rv_flow.adapter = adapter

        // Collapses the input panel on any touch, and returns false so scrolling still proceeds.
        nestedScrollView.setOnTouchListener { _, _ ->
            inputKeyboard.resetFuncLayout()
            false
        }
        inputKeyboard.emotionEditText.hint = "输入回复内容，可@某人"
        inputKeyboard.setAdapter(RecentEmojiPanel.createEmoticonPanel(inputKeyboard.emotionEditText))
        // Each edit passes the text, the task's receivers as NoticeUsers (empty before the task
        // loads) and whether the current user is the creator to AtUserHelper. The subscription is
        // disposed with onDestroyDisposer.
        onDestroyDisposer.add(inputKeyboard.emotionEditText.textChanges()
            .subscribe {
                val task = viewModel.taskLiveData.value
                val receiverUsers = AtUserHelper.filterAtUsers(
                        inputKeyboard.emotionEditText,
                        it,
                        task?.getReceivers()?.map { NoticeUser(it.fcid, it.name, it.avatar) } ?: emptyList(),
                        isCurrentUser(viewModel.taskLiveData.value?.creator?.fcid ?: "")
                )
                // When a user is picked, the typed query after the nearest @ before the cursor is
                // removed and replaced by a full mention. With "hi @al" and the cursor at 6, the @
                // is at 3, so 3..6 is deleted and "@alice " is appended.
                AtUserHelper.showReceiverList(rv_list, receiverUsers) {
                    val editable = inputKeyboard.emotionEditText.text
                    val currentPosition = inputKeyboard.emotionEditText.selectionStart
                    val text = editable.lastIndexOf("@", currentPosition)
                    val textFullwidth = editable.lastIndexOf("＠", currentPosition)
                    // Uses whichever of the ASCII or full-width @ comes later, and gives -1 when
                    // neither is present.
                    val hasAt = text.coerceAtLeast(textFullwidth)
                    if (currentPosition > 0 && hasAt >= 0) {
                        inputKeyboard.emotionEditText.text.delete(hasAt, inputKeyboard.emotionEditText.selectionStart)
                    }
                    inputKeyboard.emotionEditText.append("@${it.name} ")
                    viewModel.users.add(NoticeUser(it.fcid, it.name, it.avatar))
                }
            })
        // Backspace removes a whole mention at once. With "hi @alice " and the cursor at 10, the
        // nearest @ is at 3, the trimmed name is "alice", and if that is a recorded mention the
        // span 3..10 is deleted and the user dropped.
        inputKeyboard.emotionEditText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val text = inputKeyboard.emotionEditText.text.toString()
                    val currentPosition = inputKeyboard.emotionEditText.selectionEnd
                    val fromIndex = text.lastIndexOf("@", currentPosition)
                    val fullWidthFromIndex = text.lastIndexOf("＠", currentPosition)
                    val lastIndex = fromIndex.coerceAtLeast(fullWidthFromIndex)
                    if (lastIndex >= 0 && currentPosition > lastIndex) {
                        val lastName = text.substring(lastIndex + 1, currentPosition).trim()
                        val atUser = viewModel.users.find { it.name == lastName }
                        ?: return@setOnKeyListener false
                        inputKeyboard.emotionEditText.text.delete(lastIndex, currentPosition)
                        viewModel.users.removeAll { it.name == lastName }
                        // Consumes the key so the default delete does not also remove a character.
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
        // Picking a function item starts the matching media flow in the uploader and collapses the
        // panel.
        inputKeyboard.addFuncView(
                InputMenu.createInputMenu(this) {
                    uploader.onFuncTypeSelected(it)
                    inputKeyboard.resetFuncLayout()
                }
        )
        inputKeyboard.btnSend.setOnClickListener {
            // Whitespace-only input is trimmed to empty and sends nothing.
            val text = inputKeyboard.emotionEditText.text.trim().toString()
            if (text.isNotEmpty()) {
                // Only mentions whose name still appears as a substring of the message are kept,
                // so a name erased by hand is dropped.
                val receiverUsers = text.let { message ->
                    viewModel.users.filter {
                        message.contains(it.name)
                    }
                }
                // An empty mention list is sent as null rather than an empty list.
                val atUserIds = receiverUsers.map { it.fcid }.takeIf { it.isNotEmpty() }
                sendReply(TaskFlow("m.text", text, atUserIds), null)
                ActivityLifecycleUtils.hideSoftInput(this)
            }
        }

        observe(viewModel.errorLiveData) {
            toast("加载失败")
        }
        // Runs after all observers are registered, using the taskId read from the intent.
        viewModel.loadTaskDetail()
    }

    /**
     * Exactly one of content or file is non-null: text sends pass no file, and uploads pass no
     * content. The input and mentions are cleared only on success, so failed text stays in place
     * for a retry.
     */
    private fun sendReply(content: TaskFlow?, file: NoticeFile?) {
        onDestroyDisposer.add(viewModel.reply(content, file)
            .subscribe({
                          inputKeyboard.emotionEditText.setText("")
                          viewModel.users.clear()
                          viewModel.loadReplies(viewModel.taskId)
                          RxBus.instance.post(TaskRefreshEvent(viewModel.taskId))
                      }) {
                AppLogger.logger.logErrorWithThrowable("TaskDetailActivity", "reply", it)
                toast("回复失败")
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards picker results so the uploader callback above receives the chosen media.
        uploader.onActivityResult(requestCode, resultCode, data)
    }

    companion object

}
