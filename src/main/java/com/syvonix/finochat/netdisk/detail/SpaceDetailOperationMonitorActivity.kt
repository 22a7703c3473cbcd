/*
 * Shows and changes whether operations on one space file are traced, with the file passed in the
 * intent. onCreate disables the switch and attaches its listener, then loadTraceStatus fetches the
 * current state, sets the switch without firing the listener and decides whether it may be used.
 * Turning the switch on sends the change at once. Turning it off first asks for confirmation, and
 * a cancel or a failed request silently puts the switch back.
 */
package com.syvonix.finochat.netdisk.detail

import com.syvonix.finochat.netdisk.R

import android.os.Bundle
import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochat.model.space.EnableTraceReq
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.tools.PromptDialogFragment
import com.syvonix.finochat.netdisk.service.NetDiskServiceFactory
import com.syvonix.finochat.netdisk.intro.NetdiskIntroDialogs
import com.syvonix.finochat.util.completableIoMain
import com.syvonix.finochat.util.singleIoMain
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fc_activity_space_detail_operation_monitor.*
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.util.Log

class SpaceDetailOperationMonitorActivity : BaseActivity() {
        /**
         * Read lazily on first use, so the intent must carry the file under "EXTRA_DATA_OBJ"
         * before any request is made.
         */
        private val file by lazy {
            intent.getParcelableExtra<SpaceFile>("EXTRA_DATA_OBJ")
        }

        private fun showClosePromptDialog() {
            PromptDialogFragment().apply {
                val args = Bundle()
                // Strings and views come from the activity, not from the not yet attached dialog
                args.putString("ARG_KEY_MESSAGE", this@SpaceDetailOperationMonitorActivity.getString(R.string.fc_close_operation_monitor_tip))
                args.putString("ARG_KEY_CONFIRM", this@SpaceDetailOperationMonitorActivity.getString(R.string.confirm))
                // This is a color resource id, not a resolved color value.
                args.putInt("ARG_KEY_CONFIRM_TEXT_COLOR", R.color.color_ea4335)
                arguments = args
                setOnCloseListener(object : PromptDialogFragment.OnCloseListener {
                    override fun onClose(userConfirmed: Boolean) {
                        if (userConfirmed) {
                            requestTraceChange(false)
                        } else {
                            // On cancel the switch goes back to on without an event, so the
                            // listener does not open this dialog again.
                            this@SpaceDetailOperationMonitorActivity.btnTraceable.setCheckedImmediatelyNoEvent(true)
                        }
                    }

                })
            }.show(supportFragmentManager, "PromptDialogFragment")
        }

        private fun requestTraceChange(enabled: Boolean) {
            NetDiskServiceFactory.create4().updateTrace(file.netdiskID, EnableTraceReq(enabled))
                    .completableIoMain()
                    .subscribe({ toast(R.string.fc_set_succeed) }) { e: Throwable ->
                        Log.e("OperationMonitorSet", e.message)
                        toast(R.string.fc_set_failed)
                        // Puts the switch back to its previous state without an event, so a
                        // failure does not start another request or dialog.
                        btnTraceable.setCheckedImmediatelyNoEvent(!enabled)
                    }
        }

        private fun loadTraceStatus() {
            NetDiskServiceFactory.create4().getTraceStatus(file.netdiskID).singleIoMain().subscribe({
                btnTraceable.setCheckedImmediatelyNoEvent(it.traceable)
                // An enabled trace can only be switched off while no security wall is set
                btnTraceable.isEnabled = if (!it.traceable) true else file.securityWall == null
            }, { Log.e("OperationMonitorSet", it.localizedMessage) })
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.fc_activity_space_detail_operation_monitor)
            initToolBar(toolbar)
            // throttleFirst opens the intro at most once per 2 seconds of taps, and
            // bindToLifecycle ends the subscription with the activity.
            RxView.clicks(whatIsMonitor)
                    .compose(bindToLifecycle<Any>())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .subscribe {
                        NetdiskIntroDialogs.showOperationMonitorIntro(this)
                    }
            // The switch stays disabled and off until loadTraceStatus answers, and it is set
            // before the listener exists, so no request fires.
            btnTraceable.isEnabled = false
            btnTraceable.setCheckedImmediately(false)
            btnTraceable.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    requestTraceChange(true)
                } else {
                    showClosePromptDialog()
                }
            }
            loadTraceStatus()
        }

        companion object
    }
