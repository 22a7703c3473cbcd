/*
 * Fades RoomActivity's audio-playing tip to transparent over one second, then hides it via
 * HideAudioTipRunnable; ShowAudioTipRunnable triggers this after the tip has been shown.
 */
package com.syvonix.finochatmessage.chat.ui

import android.widget.RelativeLayout
import com.syvonix.finochatmessage.R

internal class FadeOutAudioTip(val activity: RoomActivity) : Function0<Unit> {
    fun fadeOutAudioTip() {
        val layout = activity.findViewById<RelativeLayout>(R.id.rlAudioPlayingTip)
        layout.animate()
            .alpha(0f)
            .setDuration(1000)
            .withEndAction(HideAudioTipRunnable(layout))
    }

    override operator fun invoke() = fadeOutAudioTip()
}
