/*
 * Runs when the permission timer fires, ignoring the tick value. If there is a live foreground
 * activity, it asks for the phone-state and call-log permissions.
 */
package com.syvonix.finochat.widget

import android.Manifest
import com.syvonix.finochat.repository.ActivityTracker
import com.syvonix.finochat.util.requestPermissions
import io.reactivex.functions.Consumer

internal object PermissionCheckAction : Consumer<Long> {
    override fun accept(t: Long) {
        val activity = ActivityTracker.getCurrentActivity()
        // A finishing or destroyed activity cannot host a permission request, so the check is
        // skipped then.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            activity.requestPermissions(
                    arrayOf(
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_CALL_LOG
                    )
            )
        }
    }
}
