package com.syvonix.finowork.notice

import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeReceiver
import org.jetbrains.anko.dip

/**
 * The receipt of a notice: who has read it (EXTRA_RECEIVER_READ) and who has not
 * (EXTRA_RECEIVER_UNREAD), unread first.
 */
class NoticeReceiptActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_receiver)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val list = findViewById<LinearLayout>(R.id.ll_container)
        addSection(list, "未读", receivers("EXTRA_RECEIVER_UNREAD"))
        addSection(list, "已读", receivers("EXTRA_RECEIVER_READ"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun receivers(key: String): List<NoticeReceiver> =
        (intent.getSerializableExtra(key) as? List<NoticeReceiver>) ?: emptyList()

    private fun addSection(list: LinearLayout, title: String, receivers: List<NoticeReceiver>) {
        val header = TextView(this)
        header.text = "$title(${receivers.size})"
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
