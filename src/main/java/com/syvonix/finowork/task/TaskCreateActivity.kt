package com.syvonix.finowork.task

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.arch.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.JsonParser
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.MediaPicker
import com.syvonix.finochat.widget.FuncType
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeFile
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.model.TaskRefreshEvent
import com.syvonix.finowork.notice.NoticeAttachment
import com.syvonix.finowork.notice.NoticeSelectorActivity
import org.jetbrains.anko.toast
import java.util.Calendar

/**
 * Writes a new task: its text, a deadline, a reminder option, the receivers and one attachment.
 * Opened from the task list and from a chat message ("content" text or "message" media JSON); an
 * unsent task is kept as a draft and offered again next time.
 */
@Route(path = "/finowork/taskCreateActivity")
class TaskCreateActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(TaskCreateViewModel::class.java)
    }
    private var sent = false

    private val picker = MediaPicker(this, 1) { items ->
        viewModel.uploadAttachment(items[0])
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_create)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val content = findViewById<EditText>(R.id.et_content)
        val endTime = findViewById<TextView>(R.id.end_time)
        val remind = findViewById<TextView>(R.id.tvRemindTime)
        val receiver = findViewById<TextView>(R.id.receiver)
        val attachment = findViewById<FrameLayout>(R.id.attachment)

        observe(viewModel.restored) {
            content.setText(viewModel.message)
            showReceivers(receiver)
        }
        observe(viewModel.endTime) {
            endTime.text = DateUtils.format(it, true, false, false, false)
        }
        // No choice yet keeps the reminder on, at the deadline itself.
        observe(viewModel.reminderType) { remind.text = REMIND_LABELS.getOrElse(it) { REMIND_LABELS[1] } }
        remind.text = REMIND_LABELS[1]
        observe(viewModel.uploadFile) {
            NoticeAttachment.bindAttachment(this, attachment,
                NoticeFile(if (it.mimeType.contains("image")) "m.image" else "m.file", it.name, it.mimeType, 0L, it.netdiskID ?: it.id))
        }
        observe(viewModel.uploadProgress) { findViewById<TextView>(R.id.tv_status).text = "上传中 $it%" }

        if (viewModel.taskDraft.isNotEmpty()) {
            viewModel.restoreDraft()
        }
        intent.getStringExtra("content")?.let {
            viewModel.message = it
            content.setText(it)
        }
        intent.getStringExtra("message")?.let { json ->
            // A forwarded media message is already on the server: it becomes a finished upload.
            val message = JsonParser().parse(json).asJsonObject
            val url = message.get("url")?.asString ?: return@let
            val mimeType = message.getAsJsonObject("info")?.get("mimetype")?.asString ?: ""
            viewModel.uploadFile.value = UploadFile("", message.get("body")?.asString ?: "", url, mimeType, 5, 100, url, null)
        }

        findViewById<android.view.View>(R.id.l_end_time).setOnClickListener {
            val calendar = Calendar.getInstance()
            DatePickerDialog(this, { _, year, month, day ->
                // A task runs until the end of the chosen day.
                calendar.set(year, month, day, 23, 59, 59)
                viewModel.endTime.value = calendar.timeInMillis
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        findViewById<android.view.View>(R.id.task_remind).setOnClickListener {
            TaskRemindActivity.start(this, REQUEST_REMIND, 1, viewModel.reminderType.value ?: 1, viewModel.endTime.value ?: 0L)
        }
        findViewById<android.view.View>(R.id.l_receiver).setOnClickListener {
            startActivityForResult(Intent(this, NoticeSelectorActivity::class.java)
                .putParcelableArrayListExtra("EXTRA_RECEIVERS", viewModel.receivers)
                .putParcelableArrayListExtra("EXTRA_ORGANIZATIONS", viewModel.organizations)
                .putExtra("EXTRA_TO_ALL", true), REQUEST_RECEIVERS)
        }
        findViewById<android.view.View>(R.id.rl_attachment).setOnClickListener {
            picker.onFuncTypeSelected(FuncType.FILE)
        }
    }

    private fun showReceivers(receiver: TextView) {
        receiver.text = when {
            viewModel.toAll -> "全部人员"
            viewModel.receivers.isNotEmpty() -> viewModel.receivers.joinToString(",") { it.name }
            viewModel.organizations.isNotEmpty() -> viewModel.organizations.joinToString(",") { it.name }
            else -> getString(R.string.unselected)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        picker.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_REMIND -> viewModel.reminderType.value = data.getIntExtra(TaskRemindActivity.RESULT, 1)
            REQUEST_RECEIVERS -> {
                viewModel.receivers = data.getParcelableArrayListExtra<NoticeUser>("EXTRA_RECEIVERS") ?: arrayListOf()
                viewModel.organizations = data.getParcelableArrayListExtra<NoticeOrganization>("EXTRA_ORGANIZATIONS") ?: arrayListOf()
                viewModel.toAll = data.getBooleanExtra("EXTRA_TO_ALL", false)
                showReceivers(findViewById(R.id.receiver))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.finowork_menu_send, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.send) {
            submit()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun submit() {
        viewModel.message = findViewById<EditText>(R.id.et_content).text.toString().trim()
        when {
            viewModel.message.isEmpty() -> toast("请输入任务内容")
            viewModel.endTime.value == null -> toast("请选择截止时间")
            else -> onDestroyDisposer.add(viewModel.submitTask().subscribe({
                sent = true
                viewModel.taskDraft = ""
                toast(R.string.send_ok)
                RxBus.instance.post(TaskRefreshEvent())
                finish()
            }) {
                AppLogger.logErrorWithThrowable("TaskCreateActivity", "submit", it)
                toast("发送失败")
            })
        }
    }

    override fun onPause() {
        super.onPause()
        if (!sent) {
            viewModel.message = findViewById<EditText>(R.id.et_content).text.toString()
            if (viewModel.endTime.value != null) viewModel.autoSave()
        }
    }

    companion object {
        private const val REQUEST_REMIND = 0x31
        private const val REQUEST_RECEIVERS = 0x32
        private val REMIND_LABELS = listOf("不提醒", "截止时提醒", "截止前1小时", "截止前2小时", "截止前1天")
    }
}
