package com.syvonix.finochat.repository

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/** Helpers shared by the repository users. */
object RepositoryUtils {

    /**
     * Calls [callback] with the path and file name of each screenshot taken while [activity] is
     * alive (a new picture whose path says "screenshot"); stops when the activity is destroyed.
     */
    @JvmStatic
    fun registerScreenshotCallback(activity: Activity, callback: (String, String) -> Unit) {
        val observer = object : ScreenshotObserver(activity, Handler(Looper.getMainLooper())) {
            override fun onScreenshotFound(path: String, fileName: String) {
                callback(path, fileName)
            }
        }
        observer.setStartTime(System.currentTimeMillis())
        val resolver = activity.contentResolver
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(destroyed: Activity) {
                if (destroyed === activity) {
                    resolver.unregisterContentObserver(observer)
                    activity.application.unregisterActivityLifecycleCallbacks(this)
                }
            }

            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(a: Activity) = Unit
            override fun onActivityResumed(a: Activity) = Unit
            override fun onActivityPaused(a: Activity) = Unit
            override fun onActivityStopped(a: Activity) = Unit
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) = Unit
        })
    }
}
