/*
 * Adapts a WebView ValueCallback to the SDK's RawCallBack, passing each JavaScript evaluation
 * result, possibly null, straight through unchanged.
 */
package com.syvonix.finochat.modules.common

import android.webkit.ValueCallback
import com.syvonix.finochat.sdk.IWebViewManager

internal class JsCallbackAdapter(private val callBack: IWebViewManager.RawCallBack) : ValueCallback<String> {

    private fun deliver(result: String?) {
        callBack.onReceiveValue(result)
    }

    override fun onReceiveValue(result: String?) {
        deliver(result)
    }
}
