/*
 * Lets the user pick one of five reminder options for a task and hands the chosen index back to
 * the caller as an activity result. start launches it with the current status and the task's end
 * date. onCreate turns every option but the first off when the end date is 0, and marks the
 * current status. A click stores its index, moves the marker and finishes at once with RESULT_OK.
 * The same index picks both a container and an icon, so the two lists must stay in the same order.
 */
package com.syvonix.finowork.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.widget.RelativeLayout
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.util.setVisible
import com.syvonix.finowork.R

class TaskRemindActivity : BaseActivity() {

    private var selected = false
    /**
     * Index of the chosen option, 0 to 4. The click handlers, highlightIcon and finishWithResult
     * all read or write it.
     */
    private var remindStatus = 0
    // Resolved lazily because the views only exist after setContentView
    private val mIcon by lazy(LazyThreadSafetyMode.NONE) {
        // Kept in the same order as the container list in onCreate, because remindStatus indexes
        // both.
        listOf<AppCompatImageView>(
            findViewById(R.id.iv_no_remind),
            findViewById(R.id.iv_remind_until_end),
            findViewById(R.id.iv_remind_before_1h),
            findViewById(R.id.iv_remind_before_2h),
            findViewById(R.id.iv_remind_before_1d)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_remind)
        initToolBar(findViewById(R.id.toolbar))

        remindStatus = intent.getIntExtra(EXTRA_REMIND_STATUS, 0)
        val endDate = intent.getLongExtra(EXTRA_END_DATE, 0)

        listOf(
            findViewById<RelativeLayout>(R.id.container_no_remind),
            findViewById<RelativeLayout>(R.id.container_remind_until),
            findViewById<RelativeLayout>(R.id.container_remind_before_1h),
            findViewById<RelativeLayout>(R.id.container_remind_before_2h),
            findViewById<RelativeLayout>(R.id.container_remind_before_1d)
        ).forEachIndexed { index, relativeLayout ->
            if (endDate == 0L && index != 0) {
                // With no end date (0), only option 0 stays clickable. The other rows stay on
                // screen but get no listener.
                relativeLayout.isEnabled = false
            } else {
                relativeLayout.setOnClickListener {
                    selected = true
                    remindStatus = index
                    highlightIcon()
                    // Picking an option ends the screen right away; there is no separate confirm
                    // step.
                    finishWithResult()
                }
            }
        }

        // Marks the status sent by the caller before any click happens.
        highlightIcon()
    }

    private fun highlightIcon() {
        // Passes true only for the icon whose index equals remindStatus, so a status outside 0..4
        // marks none of them.
        mIcon.forEachIndexed { index, appCompatImageView ->
            appCompatImageView.setVisible(index == remindStatus)
        }
    }

    private fun finishWithResult() {
        // Puts the option index under RESULT and the fixed RESULT_REMIND_END_DATE under
        // EXTRA_REMIND_WAY, whatever remindWay was passed to start.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(RESULT, remindStatus)
                .putExtra(EXTRA_REMIND_WAY, RESULT_REMIND_END_DATE))
        finish()
    }

    companion object {
        private const val RESULT_REMIND_END_DATE = 1

        private const val EXTRA_REMIND_WAY = "EXTRA_REMIND_WAY"
        const val EXTRA_REMIND_STATUS = "EXTRA_REMIND_STATUS"
        private const val EXTRA_END_DATE = "EXTRA_END_DATE"

        const val RESULT = "RESULT"

        fun start(
            activity: Activity,
            requestCode: Int,
            remindWay: Int,
            remindStatus: Int,
            endDate: Long
        ) {
            // The caller gets the choice back in onActivityResult under the same requestCode. An
            // endDate of 0 limits the screen to the first option.
            activity.startActivityForResult(
                Intent(activity, TaskRemindActivity::class.java)
                    .putExtra(EXTRA_REMIND_WAY, remindWay)
                    .putExtra(EXTRA_REMIND_STATUS, remindStatus)
                    .putExtra(EXTRA_END_DATE, endDate),
                requestCode
            )
        }
    }
}
