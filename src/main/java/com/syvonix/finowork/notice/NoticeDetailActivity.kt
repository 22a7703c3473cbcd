/*
 * Shows one notice with its creator, date, receivers and read receipt, lists its replies, and lets
 * the user post text or file replies, @-mention people, delete their own replies and, as creator,
 * recall the notice. NoticeDetailViewModel holds the data: init loads the notice into
 * detailLiveData and the replies into replyLiveData, and observers set up in onCreate render both
 * into the header views and the reply list. The view model's users list is shared state: mention
 * picks, reply taps and the delete-key handler add or remove entries, and the send button turns
 * names still present in the text into mentioned ids. After a reply is sent or deleted, the
 * replies are reloaded through loadReply2 and a NoticeRefreshEvent is posted on RxBus.
 */
package com.syvonix.finowork.notice

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.MatrixUtilsKt.isCurrentUser
import com.syvonix.finochat.repository.matrix.mediaSize
import com.syvonix.finochat.repository.matrix.MatrixMediaKt.uploadMediaMessage
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.DateUtils
import android.util.Log
import com.syvonix.finochat.util.MediaPicker
import com.syvonix.finochat.util.RecentEmojiPanel
import com.syvonix.finochat.util.RxExtensionsKt
import com.syvonix.finochat.util.completableOnCommonError
import com.syvonix.finochat.util.createDividerDecoration
import com.syvonix.finochat.util.visible
import com.syvonix.finochat.widget.InputMenu
import com.syvonix.finochat.widget.SheetCallbacks
import com.syvonix.finowork.R
import com.syvonix.finowork.api.NoticeApiFactory
import com.syvonix.finowork.model.NoticeContent
import com.syvonix.finowork.model.NoticeFile
import com.syvonix.finowork.model.NoticeRefreshEvent
import com.syvonix.finowork.model.NoticeReply
import com.syvonix.finowork.model.NoticeStatus
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.model.UpdateStatusReq
import com.syvonix.finowork.service.FanPushManager
import com.syvonix.utility.utils.ClipboardUtils
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.syvonix.utility.views.LoadingDialog
import com.jakewharton.rxbinding2.widget.RxTextView
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem

import kotlinx.android.synthetic.main.activity_notice_detail.*
import kotlinx.android.synthetic.main.item_notice_reply.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

@Route(path = "/finowork/noticeDetailActivity")
class NoticeDetailActivity : BaseActivity() {

    /**
     * Obtained through ViewModelProviders, so the same view model instance is returned for this
     * activity across configuration changes; lazy defers the lookup until onCreate first touches
     * it.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(NoticeDetailViewModel::class.java)
    }

    /**
     * Only the first picked item is uploaded, after its type is set to "notice"; doFinally closes
     * the loading dialog on success and on error alike. The upload result becomes a NoticeFile
     * reply with no text, and its size falls back to 0 when mediaSize() returns null.
     */
    private val replyHelper = MediaPicker(this, 1) { items ->
        val dialog = LoadingDialog(this, "正在上传...")
        dialog.show()
        items[0].type = "notice"
        uploadMediaMessage(items[0]).doFinally { dialog.dismiss() }.subscribe({
            sendReply(null, NoticeFile(it.msgtype, it.body, it.mimeType, it.mediaSize() ?: 0L, it.url))
        }, {
            Log.e(TAG, "upload", it)
            toast("上传失败")
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is handed to replyHelper, which decides for itself which results
        // it handles.
        replyHelper.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Defaults to 0 when the launching intent carries no unread reply count.
        viewModel.replyFlag = intent.getIntExtra("unreadReplyCount", 0)

        // Runs on each detail emission, so the click listeners below are reassigned every time and
        // always capture the latest detail.
        viewModel.detailLiveData.observe { detail ->
            notice_content.text = detail.content.message
            notice_content.setOnLongClickListener {
                ClipboardUtils.copyText(this, detail.content.message)
                true
            }

            NoticeAttachment.bindAttachment(this, attachment, detail.file)
            // When there is no current session, myUserId is null, so the comparison fails and the
            // creator's name is shown.
            username.text = if (detail.creator.fcid == ServiceLocator.getInstance().sessionManager.currentSession?.myUserId) {
                "我"
            } else {
                detail.creator.name
            }
            username.setOnClickListener {
                ARouter.getInstance().navigation(IFriendInfoManager::class.java)
                        .toActivity(this, detail.creator.fcid, null)
            }

            date.text = DateUtils.format(detail.createTime, false, true, true, true)
            // The count suffix uses the total of unread plus read receivers: 2 unread and 3 read
            // give a suffix with 5, while a total of 1 or 0 adds nothing after the first
            // receiver's name.
            receiver.text = "接收人：${detail.receiverFirst.name} " + with(detail.receiverUnread.size + detail.receiverRead.size) {
                if (this > 1) {
                    " 等${this}人"
                } else {
                    ""
                }
            }
            // An empty unread list shows the all-read text; otherwise it shows the number of
            // unread receivers.
            receipt.text = if (detail.receiverUnread.isNotEmpty()) {
                "${detail.receiverUnread.size}人未读"
            } else {
                "全部已读"
            }
            l_receiver.setOnClickListener {
                startActivity<NoticeReceiptActivity>(
                        "EXTRA_RECEIVER_READ" to detail.receiverRead,
                        "EXTRA_RECEIVER_UNREAD" to detail.receiverUnread
                )
            }
        }

        // Exactly one of the empty placeholder and the count label is visible, depending on
        // whether the list is empty.
        viewModel.replyLiveData.observe { replies ->
            no_reply.visible = replies.isEmpty()
            reply_count.visible = replies.isNotEmpty()
            reply_count.text = "全部(${replies.size})"
        }

        rv_reply.let { recycler ->
            recycler.addItemDecoration(createDividerDecoration(recycler.context, 1, 0xFFE5E5E5.toInt(), recycler.dip(50)))
            // ReplyBinder fills each row and ReplyActionListener acts on a chosen reply; the last
            // argument returns true for every item.
            val adapter = MultiTypeAdapter<NoticeReply>()
            adapter.registerType(R.layout.item_notice_reply,
                ReplyBinder(recycler, this), null,
                ReplyActionListener(recycler, this), { true })
            // A second observer on the same LiveData, so each reply list both updates the header
            // labels above and replaces the adapter's items.
            viewModel.replyLiveData.observe(ReplySubmitter(adapter))
            recycler.adapter = adapter
        }

        // Touching the content collapses the input function panel; returning false leaves the
        // touch to the view's normal handling.
        content.setOnTouchListener { _, _ ->
            inputKeyboard.resetFuncLayout()
            false
        }

        // The reply list does not take part in nested scrolling with its parent.
        rv_reply.isNestedScrollingEnabled = false

        inputKeyboard.emotionEditText.hint = "输入回复内容，可@某人"
        inputKeyboard.setAdapter(RecentEmojiPanel.createEmoticonPanel(inputKeyboard.emotionEditText))
        // On every text change, candidates for an @ mention are filtered from the notice's
        // receivers, mapped to NoticeUser, or from an empty list while the detail is not loaded
        // yet. The subscription is added to onDestroyDisposer.
        onDestroyDisposer += RxTextView.textChanges(inputKeyboard.emotionEditText).subscribe { str ->
            val editText = inputKeyboard.emotionEditText
            val listAtUser = AtUserHelper.filterAtUsers(editText,
                str,
                viewModel.detailLiveData.value?.receivers?.map { NoticeUser(it.fcid, it.name, it.avatar) }
                        ?: emptyList(),
                isCurrentUser(viewModel.detailLiveData.value?.creator?.fcid ?: ""))
            // Picking a user first deletes the typed @ query, whichever of the two @ characters it
            // starts with, searching backward from the cursor. Example: "hi @jo" with the cursor
            // at 6 finds the @ at 3, deletes 3..6 leaving "hi ", then appends "@Joan " at the end
            // and records the user.
            AtUserHelper.showReceiverList(rv_list, listAtUser) { user ->
                editText.apply {
                    var indexAt = text.lastIndexOf("@", selectionStart)
                    indexAt = Math.max(indexAt, text.lastIndexOf("＠", selectionStart))
                    if (selectionStart > 0 && indexAt >= 0) {
                        text.delete(indexAt, selectionStart)
                    }
                }
                inputKeyboard.emotionEditText.append("@${user.name} ")
                viewModel.users.add(NoticeUser(user.fcid, user.name, user.avatar))
            }
        }

        // Makes a delete key press remove a whole mention at once. Example: "ok @Ann" with the
        // cursor at 7 finds @ at 3 and the name "Ann"; if a recorded user has that exact name,
        // characters 3..7 are deleted, every user with that name is removed, and true consumes the
        // key. Any other case returns false, so the key deletes one character as usual. Only
        // ACTION_DOWN is checked, so one press is handled once.
        inputKeyboard.emotionEditText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                val content = inputKeyboard.emotionEditText.text.toString()
                val index = inputKeyboard.emotionEditText.selectionEnd
                val indexAt = Math.max(content.lastIndexOf("@", index), content.lastIndexOf("＠", index))
                if (indexAt >= 0 && index > indexAt) {
                    val name = content.substring(indexAt + 1, index).trim()
                    if (viewModel.users.find(NameMatcher(name)) != null) {
                        inputKeyboard.emotionEditText.text.delete(indexAt, index)
                        viewModel.users.removeAll(NameMatcher(name))
                        return@setOnKeyListener true
                    } else {
                        return@setOnKeyListener false
                    }
                } else {
                    return@setOnKeyListener false
                }
            } else {
                return@setOnKeyListener false
            }
        }

        // A chosen input menu entry is passed to replyHelper, and the panel is closed afterwards.
        inputKeyboard.addFuncView(InputMenu.createInputMenu(this) {
            replyHelper.onFuncTypeSelected(it)
            inputKeyboard.resetFuncLayout()
        })

        inputKeyboard.btnSend.setOnClickListener {
            // Whitespace-only or empty input is ignored.
            val text = inputKeyboard.emotionEditText.text.trim().toString()
            if (text.isNotEmpty()) {
                // Only recorded users whose name still appears in the text are mentioned. With
                // users Ann and Bob and the text "@Ann ok", the list is Ann's fcid only. An empty
                // result becomes null, so the content carries no id list.
                val atUserIds = viewModel.users.filter { atUser -> text.contains(atUser.name) }.map { it.fcid }.let { ids ->
                    if (ids.isEmpty()) {
                        null
                    } else {
                        ids
                    }
                }
                val content = NoticeContent("m.text", text, atUserIds?.toMutableList())
                sendReply(content, null)
                ActivityLifecycleUtils.hideSoftInput(this)
            }
        }

        val noticeId = intent.getStringExtra("noticeId")
        // The read flag is true only when EXTRA_STATUS equals the read status name. The
        // common-error handler shows the error, posts a refresh for this notice id and closes the
        // screen; other errors are only logged.
        onDestroyDisposer += viewModel.init(intent.getStringExtra("EXTRA_STATUS") == NoticeStatus.read.name, noticeId).completableOnCommonError {
            Toast.makeText(this, it.error, Toast.LENGTH_LONG).show()
            RxBus.instance.post(NoticeRefreshEvent(noticeId))
            finish()
        }.subscribe({}, { Log.e(TAG, "init", it) })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The more menu is inflated only when the launching intent names the current user as
        // creator, so only the creator reaches the recall sheet.
        if (intent.getStringExtra("EXTRA_CREATOR") == ServiceLocator.getInstance().sessionManager.currentSession?.myUserId) {
            menuInflater.inflate(R.menu.fc_menu_more, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.more) {
            // In this sheet id 0 is recall and id 1 is cancel, and only id 0 opens the
            // confirmation dialog.
            BottomSheet.Builder(this)
                    .addMenuItem(BottomSheetMenuItem(this, 0, "撤回", null))
                    .addMenuItem(BottomSheetMenuItem(this, 1, "取消", null))
                    .setListener(SheetCallbacks(null, { _, menuItem: MenuItem, _ ->
                        if (menuItem.itemId == 0) {
                            alert {
                                message = "确定撤回这条通知吗?"
                                positiveButton("撤回") {
                                    val service = NoticeApiFactory.createNoticeApi()
                                    // Falls back to an empty id when the detail has not loaded.
                                    val id = viewModel.detailLiveData.value?.id ?: ""
                                    RxExtensionsKt.completableIoMain(service.recallNotice(id))
                                        .subscribe({
                                            toast("已撤回")
                                            // On a successful recall the push state is refreshed,
                                            // a refresh event with the notice id is posted, and
                                            // the screen closes.
                                            FanPushManager.refresh()
                                            RxBus.instance.post(NoticeRefreshEvent(viewModel.detailLiveData.value?.id ?: ""))
                                            finish()
                                        }, {
                                            Log.e(TAG, "redact", it)
                                            toast("撤回失败")
                                        })
                                }
                                negativeButton(android.R.string.cancel) {
                                }
                            }.show()
                        }
                    }))
                    .show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Serves both text replies (content only) and file replies (file only). On success the input
     * and the recorded mentions are cleared before the replies are reloaded; detailLiveData must
     * already hold a value here.
     */
    private fun sendReply(content: NoticeContent?, file: NoticeFile?) {
        onDestroyDisposer += viewModel.reply(content, file).subscribe({
            inputKeyboard.emotionEditText.setText("")
            viewModel.users.clear()
            RxBus.instance.post(NoticeRefreshEvent())
            viewModel.loadReply2(viewModel.detailLiveData.value!!.id)
        }, {
            Log.e(TAG, "reply", it)
            toast("回复失败")
        })
    }

    /**
     * Replaces the adapter's items with each emitted reply list.
     */
    private class ReplySubmitter(private val adapter: MultiTypeAdapter<NoticeReply>) : (List<NoticeReply>) -> Unit {
        override fun invoke(t: List<NoticeReply>) {
            adapter.setItems(t)
        }
    }

    /**
     * Exact, case-sensitive name equality; used with find and with removeAll, so every recorded
     * user sharing the name is removed together.
     */
    private class NameMatcher(private val name: String) : (NoticeUser) -> Boolean {
        override fun invoke(t: NoticeUser) = t.name == name
    }

    /**
     * A tap on the current user's own reply offers deletion, which sets that reply's status to
     * invalid for the current user and then reloads the replies. A tap on anyone else's reply
     * makes it the reply target and inserts a mention.
     */
    private class ReplyActionListener(
        private val recycler: RecyclerView,
        private val activity: NoticeDetailActivity
    ) : Function3<RecyclerView.ViewHolder, NoticeReply, Int, Unit> {
        override fun invoke(holder: RecyclerView.ViewHolder, reply: NoticeReply, position: Int) {
            if (isCurrentUser(reply.from.fcid)) {
                // In this sheet id 1 is delete and id 0 is cancel, the reverse of the recall
                // sheet's numbering.
                BottomSheet.Builder(recycler.context)
                    .addMenuItem(BottomSheetMenuItem(recycler.context, 1, "删除", null))
                    .addMenuItem(BottomSheetMenuItem(recycler.context, 0, "取消", null))
                    .setListener(SheetCallbacks(null, { _, item: MenuItem, _ ->
                        if (item.itemId == 1) {
                            val service = NoticeApiFactory.createNoticeApi()
                            val id = activity.viewModel.detailLiveData.value!!.id
                            RxExtensionsKt.completableIoMain(service.updateNoticeStatus(id,
                                UpdateStatusReq(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId,
                                    NoticeStatus.invalid.name, reply.fromCommentId)))
                                .subscribe({
                                    activity.toast("删除成功")
                                    RxBus.instance.post(NoticeRefreshEvent())
                                    activity.viewModel.loadReply2(activity.viewModel.detailLiveData.value!!.id)
                                }, {
                                    Log.e(TAG, "delete", it)
                                    activity.toast("删除失败")
                                })
                        }
                    }))
                    .show()
                activity.inputKeyboard.resetFuncLayout()
            } else {
                // The contains check keeps a second tap on the same person from adding a duplicate
                // mention; the keyboard is shown either way.
                if (!activity.viewModel.users.contains(reply.from)) {
                    activity.viewModel.setParentId(reply.fromCommentId)
                    activity.viewModel.targetUser = reply.from
                    activity.viewModel.users += reply.from
                    activity.inputKeyboard.emotionEditText.text.append("@${reply.from.name} ")
                }
                ClipboardUtils.showInputBoard(activity, activity.inputKeyboard.emotionEditText)
            }
        }

    }

    /**
     * Binds one reply row: avatar, name, date, text, attachment, a brief unread highlight, and a
     * long-press copy menu.
     */
    private class ReplyBinder(
        private val recycler: RecyclerView,
        private val activity: NoticeDetailActivity
    ) : Function3<RecyclerView.ViewHolder, NoticeReply, Int, Unit> {
        override fun invoke(holder: RecyclerView.ViewHolder, reply: NoticeReply, position: Int) {
            holder.itemView.avatar.let { iv ->
                ImageLoaders.userAvatarLoader().loadDefault(iv.context, reply.from.fcid, iv)
            }
            holder.itemView.avatar.setOnClickListener {
                ARouter.getInstance().navigation(IFriendInfoManager::class.java)
                        .toActivity(recycler.context, reply.from.fcid, null)
            }
            // The status is null when the reply has no receivers or the current user is not among
            // them, and then the row counts as read.
            val status = reply.receivers?.find { isCurrentUser(it.fcid) }?.status
            val isUnread = status == NoticeStatus.unread.name
            // Rows are recycled, so a reset task left in the tag by an earlier binding is
            // cancelled first; otherwise its timer could change the background of the reply now
            // shown in this row.
            holder.itemView.badge.visible = false
            (holder.itemView.tag as? Runnable)?.let {
                holder.itemView.removeCallbacks(it)
            }

            // An unread reply is highlighted, then set back to the normal background after 3000 ms
            // by a task stored in the tag so that a later binding can cancel it.
            if (isUnread) {
                holder.itemView.setBackgroundColor(Color.parseColor("#F0F6FF"))
                val task = ResetBackgroundTask(holder)
                holder.itemView.tag = task
                holder.itemView.postDelayed(task, 3000)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.selector_bg_white)
            }

            holder.itemView.username.text = if (isCurrentUser(reply.from.fcid)) "我" else reply.from.name
            holder.itemView.username.setOnClickListener {
                ARouter.getInstance().navigation(IFriendInfoManager::class.java)
                        .toActivity(activity, reply.from.fcid, null)
            }
            // A missing createTime is formatted as 0.
            holder.itemView.date.text = DateUtils.format(reply.createTime ?: 0L, false, true, true, true)
            holder.itemView.content.text = reply.content?.message
            // The text view is hidden when the message is null or empty.
            holder.itemView.content.visible = reply.content?.message?.isNotEmpty() ?: false
            NoticeAttachment.bindAttachment(activity, holder.itemView.attachment, reply.file)

            holder.itemView.setOnLongClickListener {
                // The copy menu is anchored at the row's username view.
                val popupMenu = PopupMenu(recycler.context, holder.itemView.username, Gravity.START)
                popupMenu.menu.add("复制")
                popupMenu.setOnMenuItemClickListener {
                    // replies that only carry a file have no text to copy
                    reply.content?.let { content -> ClipboardUtils.copyText(activity, content.message) }
                    true
                }
                popupMenu.show()
                true
            }
        }

    }

    /**
     * Restores the row's normal background; it is kept in itemView.tag so a rebind can remove it
     * before it runs.
     */
    private class ResetBackgroundTask(private val holder: RecyclerView.ViewHolder): Runnable {
        override fun run() {
            holder.itemView.setBackgroundResource(R.drawable.selector_bg_white)
        }
    }

    companion object {
        private const val TAG = "NoticeDetailActivity"
    }
}
