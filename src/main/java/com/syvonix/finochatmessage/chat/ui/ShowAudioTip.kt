/*
 * Shows RoomActivity's audio-playing tip, picking earpiece or speaker text and icon; only in
 * earpiece mode does it make the tip visible and fade it in over one second, after which
 * ShowAudioTipRunnable schedules the fade-out held in fadeOutTip.
 */
package com.syvonix.finochatmessage.chat.ui

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R

internal class ShowAudioTip(val activity: RoomActivity, val earpiece: Boolean, val fadeOutTip: FadeOutAudioTip) : Function0<Unit> {
    fun showAudioTip(): Unit = with(activity) {
        val text: Int
        val icon: Int

        if (earpiece) {
            text = R.string.fc_is_playing_with_handset
            icon = R.drawable.fc_ic_voice_earpiece
        } else {
            text = R.string.fc_is_playing_with_speaker
            icon = R.drawable.fc_ic_voice_speaker
        }

        findViewById<ImageView>(R.id.ivAudioPlayingTip).setImageResource(icon)
        findViewById<TextView>(R.id.tvAudioPlayingTip).setText(text)

        // In speaker mode the views are updated but the layout's visibility and alpha are left as
        // they are.
        if (!earpiece) return

        val layout = findViewById<RelativeLayout>(R.id.rlAudioPlayingTip)
        layout.setVisible(true)
        layout.animate()
                .alpha(1f)
                .setDuration(1000)
                .withEndAction(ShowAudioTipRunnable(layout, this@ShowAudioTip))
    }

    override operator fun invoke() = showAudioTip()

}
