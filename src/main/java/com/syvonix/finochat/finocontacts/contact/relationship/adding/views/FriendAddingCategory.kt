/*
 * Offers three ways to add a contact: opening the staff search screen, launching the QR code
 * scanner, or showing the user's own QR code through a router path. Each entry is a clickable row
 * whose clicks pass through throttleFirst, so only the first tap in any two-second window opens a
 * screen.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.QrCodeScanActivity
import java.util.concurrent.TimeUnit

/**
 * Registers the screen under this path so that router navigation can open it.
 */
@Route(path = "/finocontacts/friendAddingCategory")
class FriendAddingCategory : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_adding_category)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        RxView.clicks(findViewById<LinearLayout>(R.id.searchContainer))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                FriendAddingActivity.start(this)
            }

        RxView.clicks(findViewById<LinearLayout>(R.id.scanContainer))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // The scanner is opened directly by class with EXTRA_BROWSER set to false, unlike
                // the QR code entry, which goes through the router.
                startActivity(
                    Intent(
                        this@FriendAddingCategory,
                        QrCodeScanActivity::class.java
                    ).putExtra("EXTRA_BROWSER", false)
                )
            }

        RxView.clicks(findViewById<LinearLayout>(R.id.myQrCodeContainer))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                ARouter.getInstance().build("/finomine/qrCodeActivity").navigation(this)
            }

    }

}
