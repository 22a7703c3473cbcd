package com.syvonix.finochat.repository

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the app's activities through the Application's lifecycle callbacks once init has run:
 * the top activity (last created and not yet destroyed), the resumed one, and whether any activity
 * is started (foreground).
 */
class ActivityTracker private constructor() {

    companion object : Application.ActivityLifecycleCallbacks {
        private val activities = ArrayList<WeakReference<Activity>>()
        private var resumed: WeakReference<Activity>? = null
        private var startedCount = 0
        /** The Application followed; a process that makes a new one (tests) follows the new one. */
        private var registered: Application? = null

        @JvmStatic
        fun init(context: Context) {
            val app = context.applicationContext as? Application ?: return
            if (registered === app) return
            app.registerActivityLifecycleCallbacks(this)
            registered = app
        }

        @JvmStatic
        fun getTopActivity(): Activity? = synchronized(activities) {
            activities.removeAll { it.get() == null }
            activities.lastOrNull()?.get()
        }

        @JvmStatic
        fun getCurrentActivity(): Activity? = resumed?.get()

        @JvmStatic
        fun isInBackground(): Boolean = startedCount <= 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            synchronized(activities) { activities.add(WeakReference(activity)) }
        }

        override fun onActivityStarted(activity: Activity) {
            startedCount++
        }

        override fun onActivityResumed(activity: Activity) {
            resumed = WeakReference(activity)
            synchronized(activities) {
                // A resumed activity is on top, e.g. when the one above it finished.
                activities.removeAll { it.get() == null || it.get() === activity }
                activities.add(WeakReference(activity))
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (resumed?.get() === activity) resumed = null
        }

        override fun onActivityStopped(activity: Activity) {
            startedCount--
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            synchronized(activities) { activities.removeAll { it.get() == null || it.get() === activity } }
        }
    }
}
