/*
 * Builds a reusable video player view that wraps a VideoView with a thumbnail, a loading spinner,
 * a center play button and a controller bar holding a play/pause button and a seek bar. A host
 * sets videoFile and a source through setVideoSource, then calls loadVideo. loadVideo plays after
 * a 100 ms delay or shows the center button, depending on the stored autoPlay flag. While playing,
 * an RxJava interval copies the playback position into the seek bar every 20 ms. Each show of the
 * controller restarts a 4 second timer that hides it again. Subclasses customise the open hooks,
 * and hosts call cancelTimers to stop both subscriptions.
 */
package com.syvonix.utility.media

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import android.widget.VideoView

import com.syvonix.utility.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.concurrent.TimeUnit

open class AbsVideoPlayer<T>: FrameLayout {

    /**
     * Stored by setVideoSource for subclasses; nothing in this class reads it.
     */
    var source: VideoSource<T>? = null

    lateinit var videoView: VideoView
    lateinit var ivCenterPlay: ImageView
    lateinit var ivThumbnail: ImageView
    lateinit var ivClose: ImageView
    lateinit var ivBottomPlayPause: ImageView
    lateinit var progressBar: ProgressBar
    lateinit var videoSeekBar: VideoSeekBar
    lateinit var controllerLayout: FrameLayout
    /**
     * Set by setVideoSource and read only by loadVideo, so it must be set before loading.
     */
    private var autoPlay: Boolean = false
    var videoFile: File? = null
    private var progressDisposable: Disposable? = null
    private var controllerHideDisposable: Disposable? = null
    /**
     * Records whether playback was running when a seek drag began, so the drag can resume it.
     */
    private var wasPlayingBeforeSeek: Boolean = false



    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    companion object

    // Runs the action only when the video file exists and is not empty; otherwise shows an error toast.
    private fun runIfVideoReady(action: () -> Unit) {
        // A null videoFile gives a length of 0, so it falls through to the toast rather than
        // running the action.
        if ((videoFile == null || videoFile!!.exists()) && (videoFile?.length() ?: 0L) > 0L) {
            action.invoke()
        } else {
            Toast.makeText(context, R.string.fc_get_video_failed, Toast.LENGTH_SHORT).show()
        }
    }

    open fun showThumbnail() {
        ivThumbnail.visibility = View.VISIBLE
    }

    /**
     * Only stores state and fires hooks; nothing loads until loadVideo is called.
     */
    open fun setVideoSource(videoSource: VideoSource<T>, autoPlay: Boolean = true,
                            showThumbnailOnSet: Boolean = true,
                            notifySourceSet: Boolean = true) {
        this.source = videoSource
        this.autoPlay = autoPlay
        if (showThumbnailOnSet) showThumbnail()
        if (notifySourceSet) onSourceSet()
    }

    open fun onSourceSet() {}

    open fun onPlayStart() {}

    open fun onClose() {}


    /**
     * The progress poll keeps running through pause and stop, and is only disposed here, on
     * completion or on error.
     */
    open fun cancelTimers() {
        controllerHideDisposable?.dispose()
        progressDisposable?.dispose()
    }

    fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.fc_video_player, this)
        videoView = findViewById(R.id.videoView)
        // A VideoView's own background paints over the video surface, so it stays black until the
        // prepared listener makes it transparent.
        videoView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
        videoView.visibility = View.GONE
        ivCenterPlay = findViewById(R.id.ivCenterPlay)
        ivThumbnail = findViewById(R.id.ivThumbnail)
        ivThumbnail.visibility = View.GONE
        ivClose = findViewById(R.id.ivClose)
        ivBottomPlayPause = findViewById(R.id.ivBottomPlayPause)
        progressBar = findViewById(R.id.progressBar)
        videoSeekBar = findViewById(R.id.videoSeekBar)
        controllerLayout = findViewById(R.id.rlController)
        controllerLayout.visibility = View.GONE

        videoView.setOnCompletionListener {
            showThumbnail()
            ivBottomPlayPause.setImageResource(R.drawable.fc_video_player_ic_play)
            ivCenterPlay.visibility = View.VISIBLE
            controllerHideDisposable?.dispose()
            progressDisposable?.dispose()
            // Pins the seek bar to the full duration so it reads as finished. The controller is
            // shown without the auto-hide timer, so it stays up until tapped.
            videoSeekBar.setProgress(videoView.duration)
            showControllerLayout()
        }

        videoView.setOnErrorListener { mp, what, extra ->
            showThumbnail()
            controllerHideDisposable?.dispose()
            progressDisposable?.dispose()
            videoSeekBar.setProgress(videoView.duration)
            // Returning false leaves the error unhandled by this listener, so VideoView's default
            // error handling still runs.
            false
        }

        videoView.setOnPreparedListener {
            Log.d("AbsVideoPlayer", "videoView setOnPreparedListener onPrepared")
            videoView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            // This is where the real duration is known, replacing the values loadVideo set before
            // preparation finished.
            videoSeekBar.setProgress(videoView.currentPosition)
            videoSeekBar.setMax(videoView.duration)

            startUpdatingProgress()
        }
        ivCenterPlay.setOnClickListener {
            if (!videoView.isPlaying) {
                // Play runs 100 ms later from the view's message queue rather than inside the
                // click.
                postDelayed(Runnable { play() }, 100)
            }
        }

        ivBottomPlayPause.setOnClickListener {
            if (videoView.isPlaying) {
                pause2()
            } else {
                play()
            }
        }

        videoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Changes made from code, such as the 20 ms position updates, are ignored so they
                // cannot trigger seeks.
                if (fromUser) {
                    videoView.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Cancelling the hide timer keeps the controller visible for the whole drag.
                controllerHideDisposable?.dispose()
                wasPlayingBeforeSeek = videoView.isPlaying
                videoView.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                videoView.seekTo(seekBar.progress)
                if (wasPlayingBeforeSeek) {
                    videoView.start()
                }
                // Restarts the 4 second hide countdown from the moment the drag ends.
                showControllerAutoHide()
            }

        })

        ivClose.setOnClickListener {
            onClose()
        }

        (videoView.parent as View).setOnClickListener {
            if (controllerLayout.visibility == View.VISIBLE) {
                hideController()
            } else {
                showControllerAutoHide()
            }
        }
    }

    fun loadVideo() {
        runIfVideoReady {
            videoView.setVideoPath(videoFile?.absolutePath)
            // These values may be stale until preparation completes, at which point the prepared
            // listener resets them.
            videoSeekBar.setMax(videoView.duration)
            videoSeekBar.setProgress(videoView.currentPosition)
            hideController()

            if (autoPlay) {
                postDelayed(Runnable { play() }, 100)
            } else {
                ivCenterPlay.visibility = View.VISIBLE
            }
        }
    }

    fun play() {
        ivCenterPlay.visibility = View.GONE
        ivThumbnail.visibility = View.GONE
        ivBottomPlayPause.setImageResource(R.drawable.fc_video_player_ic_pause)
        // showControllerAutoHide and startUpdatingProgress each dispose their previous
        // subscription, so repeated play calls never stack timers.
        showControllerAutoHide()
        startUpdatingProgress()
        videoView.start()
        videoView.visibility = View.VISIBLE
    }

    fun pause2() {
        videoView.pause()
        // The center button stays hidden while the loading spinner is visible so the two never
        // overlap.
        ivCenterPlay.visibility = if (progressBar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        ivBottomPlayPause.setImageResource(R.drawable.fc_video_player_ic_play)
    }

    fun stop() {
        videoView.stopPlayback()
        // Hiding the VideoView and showing the thumbnail returns the view to its pre-play look.
        // The progress poll is not stopped here.
        videoView.visibility = View.GONE
        showThumbnail()
        ivCenterPlay.visibility = if (progressBar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        ivBottomPlayPause.setImageResource(R.drawable.fc_video_player_ic_play)
    }

    fun showLoading() {
        progressBar.visibility = View.VISIBLE
        ivCenterPlay.visibility = View.GONE
    }

    fun hideLoading() {
        progressBar.visibility = View.GONE
    }

    /**
     * With a 20 ms interval the seek bar is refreshed about 50 times a second on the main thread.
     */
    private fun startUpdatingProgress() {
        // Disposing first matters because both play and the prepared listener start the poll, and
        // without it two intervals would run.
        progressDisposable?.dispose()
        progressDisposable = Observable.interval(20, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    videoSeekBar.setProgress(videoView.currentPosition)
                }, { throwable ->
                    Log.e("AbsVideoPlayer", "startUpdatingProgress : ${throwable.localizedMessage}")
                })
    }

    /**
     * Each call restarts the countdown: a tap at 0 s followed by a seek released at 3 s hides the
     * controller at 7 s.
     */
    private fun showControllerAutoHide() {
        controllerHideDisposable?.dispose()
        controllerLayout.visibility = View.VISIBLE
        controllerHideDisposable = Observable.timer(4000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideController()
                }, { throwable ->
                    Log.e("AbsVideoPlayer", "showController : ${throwable.localizedMessage}")
                })
    }



    private fun showControllerLayout() {
        controllerLayout.visibility = View.VISIBLE
    }

    private fun hideController() {
        controllerLayout.visibility = View.GONE
    }
    /**
     * Leaves the thumbnail, spinner and playback untouched, hiding only the center button and
     * controller.
     */
    fun hideOverlays() {
        ivCenterPlay.visibility = View.GONE
        controllerLayout.visibility = View.GONE
    }
}
