package com.syvonix.finochat.mine.view

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceLocator

/**
 * The device the signed-in account uses here: its model and the device id of the current
 * session's credentials.
 */
class DeviceManageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finomine_activity_device_manage)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.finomine_device_manage))

        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        findViewById<TextView>(R.id.tvTitle).text = "${Build.MODEL}（${getString(R.string.finomine_this_device)}）"
        findViewById<TextView>(R.id.tvContent).text = session.credentials.deviceId
    }
}
