/*
 * Shows a fixed error screen, which QrCodeHandler opens when a scanned URL matches one of two
 * external prefixes; start just launches it, and onCreate sets the layout and toolbar.
 */
package com.syvonix.finochat.modules.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdkcommon.R

class QrCodeScanErrActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, QrCodeScanErrActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_scan_err)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
    }

}
