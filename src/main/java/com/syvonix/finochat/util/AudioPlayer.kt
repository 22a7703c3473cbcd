/*
 * Plays one local audio file at a time through a single MediaPlayer and routes it to the speaker
 * or the earpiece. playAudio stops any earlier playback, prepares and starts the file, takes
 * transient audio focus and the proximity wake lock, and starts a 200 ms timer that reports
 * progress to the current AudioPlayListener on the main thread. Completion, error, pause and
 * stopPlay undo that set-up by going back to speaker mode and releasing focus and the wake lock.
 * The proximity sensor and a system-settings observer are registered in init and stay registered
 * until onDestroy is called.
 */
package com.syvonix.finochat.util

import android.content.Context
import android.database.ContentObserver
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import com.syvonix.finochat.repository.AppSettings
import com.syvonix.finochat.sdkcommon.R
import org.jetbrains.anko.toast
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max

//音频播放
//播放时-调用playAudio()->播放->播放完成或异常->释放
class AudioPlayer(
        private val context: Context,
        private val proximityEnabled: Boolean = false
) : AudioManager.OnAudioFocusChangeListener {
    companion object {
    }

    /**
     * Replacing this listener through playAudio or setAudioPlayListener first sends onStop to the
     * old one, so at most one caller is treated as the active one.
     */
    @Volatile
    private var audioPlayListener: AudioPlayListener? = null
    private var progressTimer: Timer? = null

    /**
     * Set by playAudio and cleared on stop and on completion; isCurrentUrl compares against it.
     */
    @Volatile
    private var currentPath: String? = null
    private val audioManager by lazy { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val sensorManager by lazy { context.getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    private val powerManager by lazy {
        context.getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    /**
     * One MediaPlayer is reused for every file; stopPlay calls reset so that setDataSource can be
     * called again for the next path.
     */
    val mediaPlayer = MediaPlayer()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Length in milliseconds, read after prepare; it is -1 until the first file starts and is the
     * divisor for the percent figures.
     */
    private var duration: Int = -1

    private val proximityListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }

        // Ignored unless audio is playing. A reading of 0 means the phone is near the face and
        // moves output to the earpiece, and any other value moves it back to the speaker. Both
        // switches run only when handset mode is off, because in handset mode playback is already
        // routed to the earpiece.
        override fun onSensorChanged(event: SensorEvent?) {
            if (!isPlaying) return
            event?.values?.let {
                val distance = it[0]
                AppLogger.logInfo("AudioPlayService", "onSensorChanged : $distance & proximityWakeLock : $proximityWakeLock")
                if (distance == 0f) { // 贴近手机
                    if (!AppSettings.INSTANCE.handsetMode) {
                        switchToHandset()
                    }
                } else { // 远离手机
                    if (!AppSettings.INSTANCE.handsetMode) {
                        switchToSpeaker()
                    }
                }
            }
        }

    }

    // settings observer
    private val settingsObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            showVolumeHint()
        }
    }

    private var proximityWakeLock: PowerManager.WakeLock? = null

    /**
     * On API levels below 21 proximityWakeLock stays null, so the null-safe acquire and release
     * calls do nothing there.
     */
    init {
        switchToSpeaker()
        // Cancels the progress timer and resets routing, focus and the wake lock.
        // PlayerErrorListener returns true, which marks the error as handled, so MediaPlayer does
        // not also call the completion listener.
        mediaPlayer.setOnErrorListener { mp, what, extra ->
            progressTimer?.cancel()
            switchToSpeaker()
            abandonAudioFocus()
            releaseWakeLock()
            PlayerErrorListener.onError(mp, what, extra)
        }
        // Clears the path and notifies the listener on the main thread, then tears down the timer,
        // routing, focus and wake lock.
        mediaPlayer.setOnCompletionListener {
            currentPath = null
            mainHandler.post {
                audioPlayListener?.onStop()
            }
            progressTimer!!.cancel()
            switchToSpeaker()
            abandonAudioFocus()
            releaseWakeLock()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            proximityWakeLock =
                    powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, javaClass.simpleName)
        }
        registerProximitySensor()

        registerSettingsObserver()
    }

    /**
     * Stops and drops the listener only when the argument is the one currently registered; any
     * other callback is ignored.
     */
    private fun clearAudioPlayListener(callback: AudioPlayListener?) {
        if (callback == audioPlayListener) {
            audioPlayListener?.onStop()
            audioPlayListener = null
        }
    }

    interface AudioPlayListener {
        fun onStart()
        fun onProgress(percent: Int, pos: Int, dur: Int)
        fun onOutputModeChanged(isHandset: Boolean, isPlaying: Boolean)
        fun onPause()
        fun onResume()
        fun onStop()
    }

    /**
     * Empty implementations, so callers override only the callbacks they need.
     */
    open class AudioPlayerCallback : AudioPlayListener {
        override fun onStart() {
        }

        override fun onProgress(percent: Int, pos: Int, dur: Int) {
        }

        override fun onOutputModeChanged(isHandset: Boolean, isPlaying: Boolean) {
        }

        override fun onPause() {
        }

        override fun onResume() {
        }

        override fun onStop() {
        }
    }

    //音量
    private fun requestAudioFocus() {
        // Requests transient focus on the voice-call stream in handset mode and on the music
        // stream otherwise.
        audioManager.requestAudioFocus(this
                , if (AppSettings.INSTANCE.handsetMode) AudioManager.STREAM_VOICE_CALL else AudioManager.STREAM_MUSIC
                , AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
    }

    /**
     * Focus changes are only logged; playback is neither paused nor ducked here.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        AppLogger.logInfo("AudioPlayService", "onAudioFocusChange:$focusChange")
    }

    private fun abandonAudioFocus() {
        audioManager.abandonAudioFocus(this)
    }

    //感应器
    private fun registerProximitySensor() {
        AppLogger.logInfo("AudioPlayService", "registerProximitySensorEventListener")
        sensorManager.registerListener(proximityListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun unregisterProximitySensor() {
        AppLogger.logInfo("AudioPlayService", "unregisterProximitySensorEventListener")
        sensorManager.unregisterListener(proximityListener)
    }

    //wakelock
    private fun acquireWakeLock() {
        // Acquires only when the lock is not held, so repeated resume calls add no extra
        // acquisitions. The timeout is Integer.MAX_VALUE milliseconds.
        if (proximityWakeLock?.isHeld != true) {
            proximityWakeLock?.acquire(Integer.MAX_VALUE.toLong())
            AppLogger.logInfo("AudioPlayService", "acquireWakeLock")
        }
    }

    private fun releaseWakeLock() {
        if (proximityWakeLock?.isHeld == true) {
            proximityWakeLock?.release()
            AppLogger.logInfo("AudioPlayService", "releaseWakeLock")
        }
    }

    /**
     * Routes output to the earpiece by turning speakerphone off and switching to communication
     * mode.
     */
    private fun switchToHandset() {
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        rewindOnSwitch()
    }

    private fun switchToSpeaker() {
        audioManager.isSpeakerphoneOn = true
        audioManager.mode = AudioManager.MODE_NORMAL
        rewindOnSwitch()
    }

    /**
     * When output changes during playback, the position steps back 3 seconds, floored at 0, so the
     * last stretch plays again on the new output. For example, 10000 ms seeks to 7000, and 2000 ms
     * seeks to max(-1000, 0) = 0.
     */
    private fun rewindOnSwitch() {
        if (isPlaying) {
            mediaPlayer.seekTo(max(mediaPlayer.currentPosition - 3000, 0))
        }
    }

    /**
     * Warns only while audio plays and the music stream volume is 0.
     */
    private fun showVolumeHint() {
        if (!isPlaying) return
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) return

        context.toast("请调大音量后播放")
    }

    private fun registerSettingsObserver() {
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver)
    }

    private fun unregisterSettingsObserver() {
        context.contentResolver.unregisterContentObserver(settingsObserver)
    }

    //播放控制
    fun seekTo(msec: Int) {
        // Seeks are ignored when paused or stopped, because isPlaying is false then.
        if (isPlaying) mediaPlayer.seekTo(msec)
    }

    /**
     * Reads the position on the Timer thread and posts the callback to the main thread. A position
     * of 2500 in a 10000 ms file reports 25 percent.
     */
    private inner class ProgressTask : TimerTask() {
        override fun run() {
            val position = mediaPlayer.currentPosition
            AppLogger.logInfo("AudioPlayService", "ProgressTask run : $position, $duration")
            mainHandler.post {
                audioPlayListener?.onProgress(position * 100 / duration, position, duration)
            }
        }
    }

    /**
     * stopPlay must run first so the shared MediaPlayer is reset before setDataSource. prepare()
     * is synchronous and blocks until the file is ready. On IOException only the new callback gets
     * onStop, and no timer, focus or wake lock has been taken yet.
     */
    fun playAudio(path: String, callback: AudioPlayListener?) {
        AppLogger.logInfo("AudioPlayService", "playAudio")
        stopPlay()
        audioPlayListener?.onStop()
        audioPlayListener = callback
        currentPath = path
        try {
            if (AppSettings.INSTANCE.handsetMode) switchToHandset() else switchToSpeaker()
            mediaPlayer.setDataSource("file://${currentPath!!}")
            mediaPlayer.prepare()
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.start()
            duration = mediaPlayer.duration

            requestAudioFocus()
            acquireWakeLock()
            showVolumeHint()

            callback?.onStart()

            progressTimer = Timer()
            val progressTask = ProgressTask()
            // Progress ticks start at once and repeat every 200 ms until the timer is cancelled.
            progressTimer!!.schedule(progressTask, 0, 200)
        } catch (e: IOException) {
            e.printStackTrace()
            callback?.onStop()
        }

    }

    /**
     * Saves the choice and reroutes only if audio is playing. It then shows a toast and passes the
     * mode and the current playing state to the listener.
     */
    fun setHandsetMode(handsetMode: Boolean) {
        AppSettings.INSTANCE.handsetMode = handsetMode
        val msgRes = if (handsetMode) {
            if (isPlaying) switchToHandset()
            R.string.fc_switched_to_handset_play_mode
        } else {
            if (isPlaying) switchToSpeaker()
            R.string.fc_switched_to_speaker_play_mode
        }
        context.toast(msgRes)
        audioPlayListener?.onOutputModeChanged(handsetMode, isPlaying)
    }

    fun setAudioPlayListener(audioPlayListener: AudioPlayListener) {
        this.audioPlayListener?.onStop()
        this.audioPlayListener = audioPlayListener
    }

    fun isCurrentUrl(url: String): Boolean = url == currentPath

    /**
     * Delegates to MediaPlayer, so it is false while paused, after completion and after stopPlay.
     */
    val isPlaying: Boolean get() = mediaPlayer.isPlaying

    /**
     * Integer division rounds the percent down; for example, 4500 of 9000 ms gives 50.
     */
    fun getProgress(): Int {
        return mediaPlayer.currentPosition * 100 / duration
    }

    fun pause() {
        AppLogger.logInfo("AudioPlayService", "pause")
        if (mediaPlayer.isPlaying) {
            switchToSpeaker()
            abandonAudioFocus()
            releaseWakeLock()
            mediaPlayer.pause()
            audioPlayListener?.onPause()
        }
    }

    /**
     * Unlike pause, this has no isPlaying guard. It re-applies the routing from settings before
     * starting and takes back the focus and wake lock that pause released.
     */
    fun resume() {
        AppLogger.logInfo("AudioPlayService", "resume")
        if (AppSettings.INSTANCE.handsetMode) switchToHandset() else switchToSpeaker()
        mediaPlayer.start()
        requestAudioFocus()
        acquireWakeLock()
        showVolumeHint()
        audioPlayListener?.onResume()
    }

    /**
     * Can be called when nothing is playing: stop runs only during playback, while reset always
     * returns the player to idle. The listener is not notified here.
     */
    fun stopPlay() {
        AppLogger.logInfo("AudioPlayService", "stopPlay")
        currentPath = null
        switchToSpeaker()
        abandonAudioFocus()
        releaseWakeLock()
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        progressTimer?.cancel()
        progressTimer?.purge()
        mediaPlayer.reset()
    }

    //资源释放
    fun onDestroy() {
        AppLogger.logInfo("AudioPlayService", "onDestroy")
        stopPlay()
        clearAudioPlayListener(audioPlayListener)
        unregisterProximitySensor()
        unregisterSettingsObserver()
        switchToSpeaker()
    }

    private object PlayerErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            AppLogger.logVerbose("AudioPlayService", "what:$what extra:$extra")
            return true;//处理取消异步错误提示
        }

    }
}
