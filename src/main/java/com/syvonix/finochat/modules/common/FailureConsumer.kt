/*
 * RxJava error handler for the image-to-Base64 job: it logs the throwable, then, if a bridge
 * callback exists, reports code 100001 with a fixed message.
 */
package com.syvonix.finochat.modules.common

import com.syvonix.finochat.sdk.IWebViewManager
import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

internal class FailureConsumer(private val function: IWebViewManager.CallbackFunction?) : Consumer<Throwable> {

    private fun onFailure(error: Throwable) {
        Log.e("WebViewFragment", "onHandle", error)
        function?.error(100001, "Android failed to convert image to Base64.")
    }

    override fun accept(t: Throwable) {
        onFailure(t)
    }

}
