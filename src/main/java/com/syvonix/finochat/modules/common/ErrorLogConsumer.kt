/*
 * Shared RxJava error handler that writes a throwable's localized message to the error log under a
 * fixed tag.
 */
package com.syvonix.finochat.modules.common

import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

internal object ErrorLogConsumer : Consumer<Throwable> {

    private fun logError(throwable: Throwable) {
        Log.e("WebViewFragment", throwable.localizedMessage)
    }

    override fun accept(t: Throwable) {
        logError(t)
    }
}
