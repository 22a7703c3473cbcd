/*
 * Drives hold-to-record voice messages for a chat room: touches on the record button start, cancel
 * or stop an AudioRecordService, and the service's callbacks report progress and results back.
 * Both paths write the shared state, duration and volumeLevel fields and then call updateView,
 * which redraws the floating indicator and the button label from those fields on the main thread.
 * A finished recording is wrapped as a voice UploadItem and passed to RoomMediasSender.
 * attachListeners must run before the first press, since it installs both the recorder callback
 * and the touch listener.
 */
package com.syvonix.finochatmessage.chat.attach

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.repository.upload.UploadItem
import com.syvonix.finochat.util.AudioRecordService
import com.syvonix.finochat.util.DurationUtils
import com.syvonix.finochat.util.PermissionUtils
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import java.io.File
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast

class AudioRecordController(
    private val roomActivity: RoomActivity,
    private val roomMediasSender: RoomMediasSender,
    private val btAudioRecord: Button
) {

    /**
     * Each of these states selects exactly one branch in updateView.
     */
    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_RECORDING = 1
        private const val STATE_CANCEL = 2
        private const val STATE_TOO_SHORT = 3
    }

    /**
     * Five icons indexed by volumeLevel / 2, so levels 0 to 9 map to indices 0 to 4.
     */
    private val microphoneIcons = intArrayOf(
        R.drawable.microphone_0,
        R.drawable.microphone_1,
        R.drawable.microphone_2,
        R.drawable.microphone_3,
        R.drawable.microphone_4
    )

    private val vibrator: Vibrator = roomActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    // 录制状态
    private var state = STATE_IDLE
    private var volumeLevel: Int = 0
    private var duration: Long = 0

    /**
     * Tracks whether a press actually started a recording, so move and up events are ignored
     * otherwise.
     */
    private var recording = false

    private val context: Context = roomActivity
    private val recorder = AudioRecordService(context)

    /**
     * Recording lengths are in milliseconds, giving a range of one to sixty seconds.
     */
    init {

        recorder.setMinDuration(1000)
        recorder.setMaxDuration(60 * 1000)
    }

    /**
     * These initializers run during construction, so the activity's layout must already contain
     * audio_record_indicator and its time, notice and image children.
     */
    private val indicator = roomActivity.findViewById<View>(R.id.audio_record_indicator)
    private val timeText: TextView = indicator.findViewById(R.id.time)
    private val noticeText: TextView = indicator.findViewById(R.id.notice)
    private val iconView: ImageView = indicator.findViewById(R.id.image)

    private val background = indicator.background as GradientDrawable

    @SuppressLint("ClickableViewAccessibility")
    fun attachListeners() {

        recorder.setCallback(object : AudioRecordService.RecordCallback {

            // Drops back to idle and hides the indicator before telling the user.
            override fun onError() {
                recording = false
                state = STATE_IDLE
                updateView()
                roomActivity.toast("错误")
            }

            // Only stores the values; updateView reads them, and it only draws them in the
            // recording state.
            override fun onProgress(duration: Long, volumeLevel: Int) {
                this@AudioRecordController.duration = duration
                this@AudioRecordController.volumeLevel = volumeLevel
                updateView()
            }

            // The output file is sent as a voice item; the indicator is hidden first.
            override fun onFinished(output: File) {
                recording = false
                state = STATE_IDLE
                updateView()

                val item = UploadItem(Uri.fromFile(output))
                item.setVoice(true)
                roomMediasSender.sendMedia(item)
            }

            // Shows the too-short notice for one second, then resets to idle on the indicator's
            // handler.
            override fun onTooShort() {
                recording = false
                state = STATE_TOO_SHORT
                updateView()
                indicator.postDelayed({
                    state = STATE_IDLE
                    updateView()
                }, 1000)
            }
        })

        btAudioRecord.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {

                // Without microphone permission, a press only asks for it and nothing is recorded
                // for this gesture.
                if (!PermissionUtils.hasPermission(roomActivity, Manifest.permission.RECORD_AUDIO)) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            PermissionUtils.requestPermissions(roomActivity, arrayOf(Manifest.permission.RECORD_AUDIO)) {}
                        }
                    }
                    return false
                }

                // 判断是否应该取消录制
                val cancel = event.y < -context.dip(110)

                // The cancel test above uses y relative to the button, so dragging more than 110
                // dp above its top edge means cancel, for example y = -120 dp.
                when (event.action) {
                    // The indicator is shown before recording starts.
                    MotionEvent.ACTION_DOWN -> {
                        state = STATE_RECORDING
                        updateView()
                        recording = true
                        recorder.startRecord()
                        // 按下按钮时震动一下
                        vibrator.vibrate(100)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (recording) {
                            state = if (cancel) STATE_CANCEL else STATE_RECORDING
                            updateView()
                        }
                    }
                    // A system cancel is handled like a release, and the finger's last position
                    // decides between discarding and sending.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (recording) {
                            if (cancel) {
                                recorder.cancelRecord()
                                state = STATE_IDLE
                                updateView()
                            } else {
                                // No state change here; the outcome arrives through onFinished,
                                // onTooShort or onError.
                                recorder.stopRecord()
                            }
                        }
                    }
                }
                // Returning false also lets the button's own touch handling run.
                return false
            }
        })
    }

    private fun updateView() {
        // Recorder callbacks may arrive off the main thread, so the call is reposted; state is
        // read when it runs, not when it was posted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            roomActivity.runOnUiThread(this::updateView)
            return
        }

        var text: Int
        when (state) {
            STATE_IDLE -> {
                indicator.visibility = View.GONE
                text = R.string.press_to_record
            }
            STATE_RECORDING -> {
                indicator.visibility = View.VISIBLE
                timeText.visibility = View.VISIBLE
                timeText.text = DurationUtils.formatDuration(duration)
                // For example, a volumeLevel of 7 selects microphone_3.
                iconView.setImageResource(microphoneIcons[volumeLevel / 2])
                noticeText.setText(R.string.release_send_scroll_cancel)
                background.setColor(0xB2333333.toInt())
                text = R.string.release_to_send
            }
            STATE_CANCEL -> {
                indicator.visibility = View.VISIBLE
                timeText.visibility = View.INVISIBLE
                iconView.setImageResource(R.drawable.send_cancel)
                noticeText.setText(R.string.release_finger_cancel_send)
                background.setColor(0xB2EA4335.toInt())
                text = R.string.release_to_cancel
            }
            STATE_TOO_SHORT -> {
                indicator.visibility = View.VISIBLE
                timeText.visibility = View.INVISIBLE
                background.setColor(0xB2333333.toInt())
                iconView.setImageResource(R.drawable.less_than_1s)
                noticeText.setText(R.string.audio_too_short)
                text = R.string.press_to_record
            }
            else -> return
        }
        // The label for the current state is set last, after the indicator has been updated.
        btAudioRecord.setText(text)
    }
}
