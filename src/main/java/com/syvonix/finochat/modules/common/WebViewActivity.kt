package com.syvonix.finochat.modules.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.syvonix.finochat.sdk.IWebViewManager
import java.lang.ref.WeakReference

/**
 * The web page screen: a WebViewActivity2 with the starters the app uses. Extras: "title" and
 * "args" (EXTRA_URL, EXTRA_FEEDBACK_IMAGE_URI) for the hosted WebFragment, "EXTRA_THEME" (0 light,
 * 1 dark) and "roomId" of the room the page was opened from.
 */
class WebViewActivity : WebViewActivity2() {

    /**
     * Starts the page screen; js calls go to the page of the screen created last.
     */
    class Launcher {
        internal var current: WeakReference<WebViewActivity>? = null

        fun start(context: Context, url: String, title: String? = null, theme: Int = 0, roomId: String? = null, newTask: Boolean = false) {
            val intent = intent(context, url, title, theme, roomId, null)
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun startForResult(activity: Activity, url: String, requestCode: Int, title: String?, theme: Int) {
            activity.startActivityForResult(intent(activity, url, title, theme, null, null), requestCode)
        }

        fun startFromFragment(fragment: Fragment, url: String, requestCode: Int, title: String?, theme: Int) {
            fragment.startActivityForResult(intent(fragment.requireContext(), url, title, theme, null, null), requestCode)
        }

        fun startFeedback(context: Context, url: String, imagePath: String?) {
            context.startActivity(intent(context, url, null, 0, null, imagePath))
        }

        fun callJsWithCallback(functionInJs: String, message: String?, callback: CallBackFunction?) {
            current?.get()?.getWebViewFragment()?.callJs(functionInJs, message, callback)
        }

        fun callJs(functionInJs: String, callBack: IWebViewManager.RawCallBack) {
            current?.get()?.getWebViewFragment()?.evaluateJs(functionInJs, callBack)
        }

        private fun intent(context: Context, url: String, title: String?, theme: Int, roomId: String?, imagePath: String?): Intent {
            val args = Bundle()
            args.putString("EXTRA_URL", url)
            if (imagePath != null) args.putString("EXTRA_FEEDBACK_IMAGE_URI", imagePath)
            return Intent(context, WebViewActivity::class.java)
                .putExtra("title", title)
                .putExtra("args", args)
                .putExtra("EXTRA_THEME", theme)
                .putExtra("roomId", roomId)
        }
    }

    companion object {
        @JvmField
        val launcher = Launcher()

        fun start(context: Context, url: String, title: String? = null, theme: Int = 0, roomId: String? = null, newTask: Boolean = false) {
            launcher.start(context, url, title, theme, roomId, newTask)
        }

        fun startFeedback(context: Context, url: String, imagePath: String?) {
            launcher.startFeedback(context, url, imagePath)
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        launcher.current = WeakReference(this)
    }

    override fun onResume() {
        super.onResume()
        launcher.current = WeakReference(this)
    }

    override fun onDestroy() {
        if (launcher.current?.get() === this) launcher.current = null
        super.onDestroy()
    }
}
