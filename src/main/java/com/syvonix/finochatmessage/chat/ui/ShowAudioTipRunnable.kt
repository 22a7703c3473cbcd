/*
 * Runs after the tip fades in and posts its fade-out 3500 ms later via the owning ShowAudioTip.
 */
package com.syvonix.finochatmessage.chat.ui

import android.widget.RelativeLayout

internal class ShowAudioTipRunnable(
        val layout: RelativeLayout,
        val showTip: ShowAudioTip
) : Runnable {
    override fun run() {
        layout.postDelayed({
            showTip.fadeOutTip.fadeOutAudioTip()
        }, 3500)
    }
}
