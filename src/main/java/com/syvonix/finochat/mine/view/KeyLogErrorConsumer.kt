/*
 * Logs any error from the key download under the activity's tag, with the throwable attached;
 * nothing is shown to the user.
 */
package com.syvonix.finochat.mine.view

import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

object KeyLogErrorConsumer: Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("SecurityKeyActivity", "download key", e)
    }
}
