package com.syvonix.finochat.modules.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Html
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.utility.views.WatermarkView

/**
 * Shows a piece of text full screen so it can be read and selected (scanned QR text, message
 * text). "format" org.matrix.custom.html shows the text as HTML; "watermark" lays the user's display
 * name over the text.
 */
class TextViewerActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TEXT = "text"
        private const val EXTRA_WATERMARK = "watermark"
        private const val EXTRA_ROOM_ID = "roomId"
        private const val EXTRA_FORMAT = "format"

        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, text: String, watermark: Boolean, roomId: String? = null, format: String? = null) {
            activity.startActivity(
                Intent(activity, TextViewerActivity::class.java)
                    .putExtra(EXTRA_TEXT, text)
                    .putExtra(EXTRA_WATERMARK, watermark)
                    .putExtra(EXTRA_ROOM_ID, roomId)
                    .putExtra(EXTRA_FORMAT, format)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_text_viewer)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        val text = intent.getStringExtra(EXTRA_TEXT) ?: ""
        val textView = findViewById<TextView>(R.id.tvContent)
        textView.text = if ("org.matrix.custom.html" == intent.getStringExtra(EXTRA_FORMAT)) Html.fromHtml(text) else text
        if (intent.getBooleanExtra(EXTRA_WATERMARK, false)) {
            val watermark = findViewById<WatermarkView>(R.id.watermark)
            watermark.setWatermark(ServiceLocator.getInstance().sessionManager.currentSession?.myUser?.displayname ?: "")
            watermark.visibility = View.VISIBLE
        }
    }
}
