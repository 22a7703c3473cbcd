/*
 * Runnable that hides the audio-playing tip layout; FadeOutAudioTip runs it at the end of the
 * fade-out.
 */
package com.syvonix.finochatmessage.chat.ui

import android.widget.RelativeLayout
import com.syvonix.finochat.util.setVisible

internal class HideAudioTipRunnable(val layout: RelativeLayout) : Runnable {
    override fun run() {
        layout.setVisible(false)
    }
}
