/*
 * Shows an about screen with a toolbar set up by the base activity and two tappable views that
 * each open another screen. Taps on the function row start FunctionIntroActivity. Taps on the
 * agreement text open a web view on an agreement page under the configured API URL.
 */
package com.syvonix.finoaboutus

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.services.ServiceLocator
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

@Route(path = "/finoaboutus/aboutUsActivity")
class AboutUsActivity : BaseActivity() {

    companion object {

        /**
         * Reads the API URL on every call, so the page follows the current options; a base URL B
         * yields B/statics/agreement/index.html.
         */
        private fun buildAgreementUrl() =
            "${ServiceLocator.getInstance().options.apiURL}/statics/agreement/index.html"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_ic_activity_about_us)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        val function = findViewById<LinearLayout>(R.id.function)
        // Click delivery ends with the activity lifecycle, and throttleFirst passes only the first
        // tap in each one-second window, so a double tap opens one screen.
        RxView.clicks(function).map(VoidToUnit)
            .bindToLifecycle(this)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                startActivity<FunctionIntroActivity>()
            }

        val agreement = findViewById<TextView>(R.id.agreement)
        // Uses the same one-second throttle, so quick repeated taps open a single web view.
        RxView.clicks(agreement).map(VoidToUnit)
            .bindToLifecycle(this)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                WebViewActivity.start(this, buildAgreementUrl())
            }
    }
}
