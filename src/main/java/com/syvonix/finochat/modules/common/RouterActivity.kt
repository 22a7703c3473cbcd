/*
 * Receives a deep link, waits until the client is logged in, online and has a finished session,
 * then routes the link's URI and closes. onCreate awaits, on the main dispatcher, the deferred
 * returned by checkLoginAndNetwork. That deferred completes at once in most branches. When the
 * session is not yet ready, it completes only when SessionInitCallback reports success or error.
 * The URI goes first to DeepLinkRouter and, if that declines it, to ARouter, and onDestroy removes
 * the session observer.
 */
package com.syvonix.finochat.modules.common

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.link.DeepLinkRouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.util.AppUtils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.toast

class RouterActivity : BaseActivity() {

    private var sessionInitCallback: FinoCallBack<Void>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        GlobalScope.launch(Dispatchers.Main) {
            if (checkLoginAndNetwork().await()) {
                val data = intent.data
                // A missing URI is passed as an empty string; when handleUrl returns false, the
                // same URI is built as an ARouter path.
                if (!DeepLinkRouter.handleUrl(this@RouterActivity, data?.toString() ?: "")) {
                    ARouter.getInstance().build(data).navigation(this@RouterActivity)
                }
                finish()
            }
        }
    }

    private fun checkLoginAndNetwork(): Deferred<Boolean> {
        val deferred = CompletableDeferred<Boolean>()
        val isLogin = FinoChatClient.getInstance().accountManager().isLogin
        if (isLogin) {
            val isNetworkConnected = FinoChatClient.getInstance().networkManager().isNetworkConnected
            if (isNetworkConnected) {
                // The callback is kept in a field so onDestroy can unregister the same instance.
                if (!FinoChatClient.getInstance().isSessionInitSuccess) {
                    sessionInitCallback = SessionInitCallback(deferred)
                    FinoChatClient.getInstance().addSessionInitStatusObserver(sessionInitCallback)
                    AppUtils.restartApp(this)
                } else {
                    deferred.complete(true)
                }
            } else {
                toast("当前网络不可用，请检查您的网络设置")
                finish()
                deferred.complete(false)
            }
        } else {
            // Completing with false means onCreate neither routes nor finishes again; this branch
            // closes the activity itself.
            AppUtils.restartApp(this)
            deferred.complete(false)
            finish()
        }
        return deferred
    }

    private class SessionInitCallback(
        private val deferred: CompletableDeferred<Boolean>
    ) : FinoCallBack<Void> {

        override fun onError(errCode: Int, err: String?) {
            deferred.complete(false)
        }

        override fun onProgress(progress: Int, status: String?) {
        }

        override fun onSuccess(t: Void?) {
            deferred.complete(true)
        }
    }

    override fun onDestroy() {
        FinoChatClient.getInstance().removeSessionInitStatusObserver(sessionInitCallback)
        super.onDestroy()
    }
}
