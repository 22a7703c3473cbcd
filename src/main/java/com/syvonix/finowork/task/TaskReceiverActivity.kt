package com.syvonix.finowork.task

import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.util.RxExtensionsKt
import com.syvonix.finowork.R
import com.syvonix.finowork.api.TaskApi
import com.syvonix.finowork.api.TaskApi2
import com.syvonix.finowork.model.Task
import com.syvonix.finowork.model.TaskReceiver
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast

/**
 * The receivers of task "taskId": those who finished it, then those who have not.
 */
class TaskReceiverActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_receiver)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val list = findViewById<LinearLayout>(R.id.ll_container)
        val taskId = intent.getStringExtra("taskId") ?: return
        onDestroyDisposer.add(RxExtensionsKt.asyncIO(TaskApi.Companion.getTask(TaskApi2.create(), taskId, null, 2, null))
            .subscribe({
                val task = it as Task
                list.removeAllViews()
                addSection(list, "已完成(${task.receiverFinished.size})", task.receiverFinished)
                addSection(list, "未完成(${task.receiverUnfinished.size})", task.receiverUnfinished)
            }) { toast("加载失败") })
    }

    private fun addSection(list: LinearLayout, title: String, receivers: List<TaskReceiver>) {
        val header = TextView(this)
        header.text = title
        header.setTextColor(Color.parseColor("#b3030d1e"))
        header.setBackgroundColor(Color.parseColor("#f6f6f6"))
        header.setPadding(dip(16), dip(8), dip(16), dip(8))
        list.addView(header)
        receivers.forEach { receiver ->
            val row = TextView(this)
            row.text = receiver.name
            row.textSize = 16f
            row.setTextColor(Color.parseColor("#030d1e"))
            row.setBackgroundColor(Color.WHITE)
            row.setPadding(dip(16), dip(12), dip(16), dip(12))
            list.addView(row)
        }
    }
}
