/*
 * Builds the settings screen, where each row either opens another screen or runs an action, and
 * options from ServiceLocator, FinoChatClient and the license feature set decide which rows are
 * shown. The notification switch is kept in two-way sync with SettingViewModel through Rx streams
 * bound to the activity lifecycle. The cache-size label is filled from the view model when the
 * screen opens and again after a clear. The update row fetches a version record, compares it with
 * the running SDK version through isNewerVersion and offers a link to it. A local THEME_CHANGED
 * broadcast, registered at the end of onCreate and removed in onDestroy, recreates the activity.
 */
package com.syvonix.finochat.mine.view

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.CloudKeyApi
import com.syvonix.finochat.api.CloudKeyApiFactory
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.mine.viewmodel.SettingViewModel
import com.syvonix.finochat.model.version.Data
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.AppUtils
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.utility.views.LoadingDialog
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fc_activity_setting.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class SettingActivity : BaseActivity() {

    private lateinit var viewModel: SettingViewModel
    /**
     * Created on the first update check and reused after that; NONE mode means the lazy
     * initializer takes no lock.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this, "加载中")
    }

    companion object

    /**
     * Null data means no version record came back. When the local SDK version is null, the
     * comparison is skipped and the dialog is shown for any record.
     */
    private fun showUpdateDialog(data: Data?) {
        if (data == null) {
            toast("没有找到合适升级版本")
            return
        }

        val sdkVersion = ServiceLocator.getInstance().options.sdkVersion
        sdkVersion?.let {
            // data.version is the candidate and sdkVersion the current one, so only a strictly
            // newer remote version reaches the dialog.
            if (!isNewerVersion(data.version, sdkVersion)) {
                toast("当前已是最新版本")
                return
            }
        }

        AlertDialog.Builder(this)
                .setTitle("发现了新版本：" + data.version)
                .setMessage(data.remarks)
                .setPositiveButton("前去更新") { _, _ ->
                    val intent = Intent().setAction("android.intent.action.VIEW").setData(Uri.parse(data.url))
                    startActivity(intent)
                }
                .setNegativeButton("取消", DismissClickListener)
                .show()
    }

    /**
     * Returns true only when s1 is strictly newer than s2, and an empty or null side gives false.
     * Text from the first "-" and then from the first "_" is cut off, and the rest is split on
     * dots and compared part by part as integers, so a non-numeric part makes parseInt throw.
     * Example: "1.10.0-beta" against "1.9.0" becomes [1,10,0] against [1,9,0] and returns true at
     * the second part.
     */
    private fun isNewerVersion(s1: String?, s2: String): Boolean {
        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
            return false
        }
        val s3 = s1!!.substringBefore("-").substringBefore("_")
        val s4 = s2.substringBefore("-").substringBefore("_")

        // Trailing empty parts from a final dot are removed, so "2.1." splits the same as "2.1".
        val ss1 = s3.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val ss2 = s4.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // With the same number of parts, the first differing part decides, and fully equal
        // versions fall through to false.
        if (ss1.size == ss2.size) {
            for (i in ss1.indices) {
                val iTmp = Integer.parseInt(ss1[i])
                val iDef = Integer.parseInt(ss2[i])
                if (iTmp > iDef) {
                    return true
                } else if (iTmp < iDef) {
                    return false
                }
            }
        } else if (ss1.size > ss2.size) {
            for (i in ss2.indices) {
                val iTmp = Integer.parseInt(ss1[i])
                val iDef = Integer.parseInt(ss2[i])
                if (iTmp > iDef) {
                    return true
                } else if (iTmp < iDef) {
                    return false
                } else if (ss2.size != 1 && i == ss2.size - 1) {
                    // Equal so far: newer only if one of the remaining parts is not zero
                    for (j in i + 1 until ss1.size) {
                        val ijTmp = Integer.parseInt(ss1[j])
                        if (ijTmp != 0) {
                            return true
                        } else if (j == ss1.size - 1) {
                            return false
                        }
                    }
                    return true
                }
            }
        } else {
            // When s1 has fewer parts, a tie over all of them counts as not newer, so "2.1"
            // against "2.1.3" gives false.
            for (i in ss1.indices) {
                val iTmp = Integer.parseInt(ss1[i])
                val iDef = Integer.parseInt(ss2[i])
                if (iTmp > iDef) {
                    return true
                } else if (iTmp < iDef) {
                    return false
                } else if (i == ss1.size - 1) {
                    return false
                }
            }
        }
        return false
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_setting)
        initToolBar(toolbar)

        // The version is non-null asserted here, so a missing sdkVersion throws while the screen
        // is being created; the update-check block below sets the same text again.
        app_version.text = ServiceLocator.getInstance()
                .options
                .sdkVersion!!

        viewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)

        // setCheckedImmediatelyNoEvent moves the switch without emitting into checkedChanges
        // below, so stored state does not loop back as a user change.
        viewModel
                .observeNotificationEnabled()
                .bindToLifecycle(this)
                .subscribe { switch_button.setCheckedImmediatelyNoEvent(it) }

        // RxBinding's checkedChanges emits the current state on subscribe, so the view model is
        // also called once with the initial value. Each emission is saved on the io scheduler, and
        // what updateNotificationEnabled emits is put back on the switch on the main thread
        // without firing a new event.
        switch_button.checkedChanges()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .flatMap { viewModel.updateNotificationEnabled(it) }
                .bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { switch_button.setCheckedNoEvent(it) }

        font_setting.setOnClickListener {
            startActivity<FontSettingActivity>()
        }

        theme_setting.setVisible(true)
        theme_setting.setOnClickListener {
            startActivity<ThemeSettingActivity>()
        }

        dividerOne.setVisible(true)

        clear_cache.setOnClickListener {
            alert {
                message = "确认清除缓存?"

                positiveButton(android.R.string.ok) {
                    // After the clear result shows in a snackbar, the chain switches to the
                    // cache-size stream so the label shows the size left after clearing.
                    viewModel
                            .clearCache(this@SettingActivity)
                            .doOnSuccess { result ->
                                Snackbar.make(toolbar, if (result) "清除成功" else "清除失败", Snackbar.LENGTH_SHORT).show()
                            }
                            .flatMapObservable {
                                viewModel.observeCacheSize(this@SettingActivity)
                            }.bindToLifecycle(this@SettingActivity)
                            .subscribe { cache_size.text = it }
                }

                negativeButton(android.R.string.cancel) { }
            }.show()
        }

        device_manage.titleView.setTextSize(17f)
        device_manage.setVisible(ServiceLocator.getInstance().options.mine.deviceManagement)
        device_manage.setOnClickListener {
            startActivity<DeviceManageActivity>()
        }

        // security setting
        val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        // The security row is visible only when the license feature set allows end-to-end
        // encryption.
        val feature = licenseService.getFeature()
        securitySetting.setVisible(feature.isE2EEncryption())

        securitySetting.setOnClickListener {
            startActivity<SecurityE2EActivity>()
        }

        // update check
        if (ServiceLocator.getInstance().options.mine.updateCheck) {
            updateCheck.setVisible(true)
            app_version.text = ServiceLocator.getInstance()
                    .options
                    .sdkVersion
            updateCheck.setOnClickListener {

                // The loading dialog opens on subscribe and closes on both success and error,
                // before the subscribe handlers run.
                CloudKeyApi.CloudKeyApiDefaults.updateVersion(CloudKeyApiFactory.getCloudKeyApi(), null, 1, null)
                        .singleIoMain()
                        .doOnSubscribe {
                            loadingDialog.showMessage("正在检查更新")
                        }
                        .doOnError {
                            loadingDialog.dismiss()
                        }
                        .doOnSuccess {
                            loadingDialog.dismiss()
                        }
                        .bindToLifecycle(this)
                        .subscribe({
                            // Only the first record of the response's data list is used; a null
                            // response or an empty list yields null, which leads to the not-found
                            // toast in showUpdateDialog.
                            val data = it?.run {
                                data?.firstOrNull()
                            }
                            showUpdateDialog(data)

                        }, {
                            toast("网络异常，请稍后重试")
                            AppLogger.logErrorWithThrowable("SettingActivity", "updateCheck", it)
                        })
            }
        }

        aboutUs.setVisible(ServiceLocator.getInstance().options.mine.showAboutUs)
        aboutUs.setOnClickListener {
            ARouter.getInstance().build("/finoaboutus/aboutUsActivity").navigation(this)
        }

        // Fills the cache-size label when the screen opens; the clear-cache action subscribes to
        // the same stream again after clearing.
        viewModel.observeCacheSize(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe { cache_size.text = it }

        // throttleFirst keeps only the first tap in each one-second window, so quick repeated taps
        // open a single confirm dialog.
        logout.clicks()
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe {
                    alert(Appcompat, R.string.finomine_confirm_quit) {
                        positiveButton(R.string.confirm) {
                            // The account is logged out first, and then fino.logout is posted with
                            // this activity under the "activity" key.
                            ServiceLocator.getInstance()
                                    .getAccountManager()
                                    .logout()

                            val data = hashMapOf(
                                    "activity" to this@SettingActivity)
                            ServiceLocator.getInstance()
                                    .getNotificationManager()
                                    .notifyEvent("fino.logout", data)
                            //如果外部没有订阅，则本地重启应用
                            if (!ServiceLocator.getInstance().getNotificationManager().hasObserver("fino.logout")) {
                                AppUtils.restartApp(applicationContext)
                            }
                        }
                        negativeButton(R.string.cancel) { }
                    }.show()
                }

        // This flag is read from FinoChatClient options; when it is off, the row is hidden and
        // gets no handler.
        if (FinoChatClient.getInstance().options.mine.showResetPassword) {
            changePassword.setOnClickListener {
                startActivity<ChangePwdActivity>()
            }
        } else {
            changePassword.setVisible(false)
        }

        feedback.setVisible(ServiceLocator.getInstance().options.settings.feedback)
        // 全局反馈
        feedback.clicks()
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe {
                    val domain = ServiceLocator.getInstance().options.apiURLTrimmed
                    // The feedback page address is the trimmed API base URL followed by the
                    // feedback-create path with the screenshot flag set.
                    val adminURL = "$domain/webapps/pages/feedbacks/create?withScreenShot=true"
                    WebViewActivity.start(this, adminURL, "全局反馈")
                }

        // Registered last, after all views are wired, and paired with unregisterReceiver in
        // onDestroy.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(themeChangeReceiver, IntentFilter("THEME_CHANGED"))
    }

    /**
     * Property initializers run when the activity is constructed, so this receiver already exists
     * when onCreate registers it, even though it is declared below. Calling recreate runs onCreate
     * again so the new theme takes effect.
     */
    private val themeChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            recreate()
        }
    }

    /**
     * Unregistering before super.onDestroy keeps a late THEME_CHANGED broadcast from calling
     * recreate on a destroyed activity.
     */
    override fun onDestroy() {
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(themeChangeReceiver)
        super.onDestroy()
    }
}
