/*
 * RxJava success handler for the image-to-Base64 job: it hands the response to the bridge
 * callback, if one exists, and then logs the response size on the error log.
 */
package com.syvonix.finochat.modules.common

import com.syvonix.finochat.model.jsbridge.GlobalFeedbackResp
import com.syvonix.finochat.sdk.IWebViewManager
import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

internal class SuccessConsumer(private val function: IWebViewManager.CallbackFunction?) : Consumer<GlobalFeedbackResp> {

    private fun onSuccess(result: GlobalFeedbackResp) {
        function?.success(result)
        Log.e("WebViewFragment", "onHandle: ByteArray.size: " + result.size)
    }

    override fun accept(t: GlobalFeedbackResp) {
        onSuccess(t)
    }

}
