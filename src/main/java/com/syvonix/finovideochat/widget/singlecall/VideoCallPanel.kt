/*
 * Drives the video layout of a one-to-one call screen. It binds the call to the header and button
 * views, keeps the view model's LiveData (call state, mic, speaker, video) in step with the call
 * and the audio manager, and derives from the call state which of the incoming and in-call button
 * rows is shown. start() installs a call listener that re-applies audio and video settings when
 * the call connects, wires every toggle, then seeds the LiveData so the observers receive initial
 * values. Tapping the call area fades the controls in, and a timer fades them out again after five
 * seconds. Answering attaches the local and remote video views and enables dragging of the local
 * preview, whose position is stored in the shared layout config as screen percentages.
 */
package com.syvonix.finovideochat.widget.singlecall

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.RelativeLayout
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.activity.SingleCallActivity
import com.syvonix.finovideochat.view.AvatarView
import com.syvonix.finovideochat.view.CallStatusText
import com.syvonix.finovideochat.view.CalleeNameText
import com.syvonix.finovideochat.view.btn.AnswerBtn
import com.syvonix.finovideochat.view.btn.CameraConversion
import com.syvonix.finovideochat.view.btn.CameraOnOff
import com.syvonix.finovideochat.view.btn.HangUpBtn
import com.syvonix.finovideochat.view.btn.MicBtn
import com.syvonix.finovideochat.view.btn.MinimizeBtn
import com.syvonix.finovideochat.view.btn.RefuseBtn
import com.syvonix.finovideochat.view.btn.SpeakerBtn
import com.syvonix.finovideochat.viewmodel.SingleCallViewModel
import com.syvonix.finovideochat.widget.manager.VideoLayoutManager
import com.syvonix.finovideochat.widget.singlecall2.SingleCallPresenter
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import org.gallarel.androidsdk.call.CallSoundsManager
import org.gallarel.androidsdk.call.IMXCall
import org.gallarel.androidsdk.call.MXCallListener
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * Presenter for the video layout; it builds on the base class's start, onResume and answerCall and
 * adds the video-specific wiring.
 */
class VideoCallPanel(activity: SingleCallActivity, callViewModel: SingleCallViewModel) : SingleCallPresenter(activity, callViewModel) {

    /**
     * Root of the video UI. Kotlin runs property initializers and init blocks in declaration
     * order, so this lookup and the init below run before the later view lookups.
     */
    private val callViewLayout: RelativeLayout = activity.findViewById(R.id.videoCallViewLayout)
    /**
     * A single listener instance keeps the drag state (bounds and last touch point) across touch
     * events; it is attached only in attachVideoViews.
     */
    private val touchListener = TouchDragListener(activity, callViewModel)

    init {
        callViewLayout.visibility = View.VISIBLE
    }

    private val minimizeBtn = activity.findViewById<MinimizeBtn>(R.id.video_minimizeBtn)
    private val callInfoLayout = activity.findViewById<RelativeLayout>(R.id.videoCallInfoLayout)
    private val avatarView = activity.findViewById<AvatarView>(R.id.video_avatar)
    private val calleeNameText = activity.findViewById<CalleeNameText>(R.id.video_calleeName)
    private val callStatusText = activity.findViewById<CallStatusText>(R.id.video_callStatus)
    private val btnLayout = activity.findViewById<RelativeLayout>(R.id.videoBtnLayout)
    private val readyBtnLayout = activity.findViewById<RelativeLayout>(R.id.rl_video_onReady_btn)
    private val incomingBtnLayout = activity.findViewById<RelativeLayout>(R.id.rl_video_onIncoming_btn)
    private val micBtn = activity.findViewById<MicBtn>(R.id.video_onReady_micBtn)
    private val speakerBtn = activity.findViewById<SpeakerBtn>(R.id.video_onReady_speakerBtn)
    private val hangUpBtn = activity.findViewById<HangUpBtn>(R.id.video_onReady_hangUpBtn)
    private val refuseBtn = activity.findViewById<RefuseBtn>(R.id.video_onIncoming_refuseBtn)
    private val answerBtn = activity.findViewById<AnswerBtn>(R.id.video_onIncoming_answerBtn)

    private val incomingCameraBtn = activity.findViewById<CameraOnOff>(R.id.video_onIncoming_cameraOnOff)
    private val readyCameraBtn = activity.findViewById<CameraOnOff>(R.id.video_onReady_cameraOnOff)
    private val cameraConversionBtn = activity.findViewById<CameraConversion>(R.id.video_onReady_cameraConversion)

    /**
     * Both timer fields are null while no auto-hide is pending; cancelAutoHideTimer resets them
     * together.
     */
    private var timerTask: TimerTask? = null
    private var timer: Timer? = null

    /**
     * Hands the view model's current call to each header and button view so they can read it or
     * act on it.
     */
    override fun onViewReady() {

        minimizeBtn.setCall(viewModel.call)

        avatarView.setCall(viewModel.call)

        calleeNameText.bindCall(viewModel.call)

        callStatusText.setCall(viewModel.call)

        micBtn.bindCall(viewModel.call)

        speakerBtn.bindCall(viewModel.call)

        hangUpBtn.storeCall(viewModel.call)

        refuseBtn.storeCall(viewModel.call)

        answerBtn.storeCall(viewModel.call)

        cameraConversionBtn.setCall(viewModel.call)
    }

    override fun start() {
        super.start()
        // State changes are posted to callState with postValue, which can be called from any
        // thread, while the view work is moved onto the UI thread.
        viewModel.callListener = object : MXCallListener() {

            override fun onStateDidChange(state: String) {
                viewModel.callState.postValue(state)
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (state == IMXCall.CALL_STATE_CONNECTED) {
                            // Re-apply the audio settings shortly after the call connects
                            Observable.timer(500, TimeUnit.MILLISECONDS)
                                    .subscribe(object: Consumer<Long> {
                                        // Runs 500 ms after connecting, on RxJava's default timer
                                        // scheduler rather than the main thread.
                                        override fun accept(t: Long?) {
                                            // micMuted holds the inverse of the audio manager's
                                            // mute flag throughout this class: start() seeds it as
                                            // !isMicrophoneMute and MicToggleClickListener flips
                                            // both together. Negating it here therefore restores
                                            // the manager's own mute state. The !! relies on
                                            // start() having set these values.
                                            CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().sessionManager.appContext).setMicrophoneMute(!viewModel.micMuted.getValue()!!)
                                            CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().sessionManager.appContext).setCallSpeakerphoneOn(viewModel.speakerOn.getValue()!!)

                                            // The renderer update is posted to the main looper
                                            // because this callback runs on a background scheduler
                                            // thread.
                                            Handler(Looper.getMainLooper()).post(object: Runnable{
                                                override fun run() {
                                                    viewModel.call?.updateLocalVideoRendererPosition(VideoLayoutManager.INSTANCE.getLayoutConfig())
                                                }
                                            })
                                        }

                                    })

                            // Applies the camera choice to the connected call; videoOn false means
                            // recording is muted.
                            viewModel.call?.muteVideoRecording(!viewModel.videoOn.getValue()!!)

                            // INVISIBLE rather than GONE keeps the avatar's space in the layout.
                            avatarView.visibility = View.INVISIBLE
                        }
                    }
                })

            }

        }

        avatarView.setAvatarView(viewModel.roomId)
        callStatusText.startUpdates()

        // Controls the incoming row (refuse/answer). See CallStateVisibilityObserver for the
        // state-to-visibility rule.
        viewModel.callState.observe(activity, CallStateVisibilityObserver(incomingBtnLayout, this))
        // Controls the in-call row (mic, speaker, hang up). It is the complement of the incoming
        // row for incoming calls and always visible for outgoing ones.
        viewModel.callState.observe(activity, IncomingVisibilityObserver(readyBtnLayout, this))

        micBtn.setOnClickListener(MicToggleClickListener(micBtn, this))
        viewModel.micMuted.observe(activity, MicStateObserver(micBtn))

        speakerBtn.setOnClickListener(SpeakerToggleClickListener(speakerBtn, this))
        viewModel.speakerOn.observe(activity, SpeakerStateObserver(speakerBtn))

        // Toggles from the call's actual recording state, not from videoOn, then records the new
        // state. With no call, the else branch sets videoOn to false without touching any call.
        readyCameraBtn.setOnClickListener {
            if (viewModel.call?.isVideoRecordingMuted() == true) {
                viewModel.call?.muteVideoRecording(false)
                viewModel.videoOn.setValue(true)
            } else {
                viewModel.call?.muteVideoRecording(true)
                viewModel.videoOn.setValue(false)
            }
        }
        // Both camera buttons observe the same videoOn, so toggling either one updates the icons
        // of both.
        viewModel.videoOn.observe(activity, CameraButtonObserver(readyCameraBtn))

        incomingCameraBtn.setOnClickListener {
            if (viewModel.call?.isVideoRecordingMuted() == true) {
                viewModel.call?.muteVideoRecording(false)
                viewModel.videoOn.setValue(true)
            } else {
                viewModel.call?.muteVideoRecording(true)
                viewModel.videoOn.setValue(false)
            }
        }

        viewModel.videoOn.observe(activity, CameraIndicatorObserver(incomingCameraBtn))

        // A tap on the call area shows all controls at full opacity over 250 ms and restarts the
        // five-second hide countdown.
        callViewLayout.setOnClickListener {
            fadeView(minimizeBtn, 1f, 250)
            fadeView(callInfoLayout, 1f, 250)
            fadeView(btnLayout, 1f, 250)
            startAutoHideTimer()
        }

        // Seeding the LiveData here triggers the observers registered above, which sets the
        // initial row visibility and button icons. It also gives the connect handler non-null
        // values to read.
        viewModel.callState.setValue(viewModel.call?.getCallState())
        viewModel.micMuted.setValue(!CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().sessionManager.appContext).isMicrophoneMute)
        viewModel.speakerOn.setValue(CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().sessionManager.appContext).isSpeakerphoneOn())
        // True when recording is not muted, and also when there is no call.
        viewModel.videoOn.setValue(viewModel.call?.isVideoRecordingMuted() != true)

    }

    /**
     * Does nothing if the view is already at the target alpha. Visibility changes only when the
     * animation ends: GONE after fading to 0, so hidden controls take no layout space, and VISIBLE
     * otherwise.
     */
    private fun fadeView(view: View, alpha: Float, duration: Int) {
        if (alpha != view.alpha) {
            view.animate().alpha(alpha).setDuration(duration.toLong()).setInterpolator(AccelerateInterpolator()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.visibility = if (0f == alpha) View.GONE else View.VISIBLE
                }
            })
        }
    }

    /**
     * Inserts each video view at index 0 of the inner video layout so it sits behind the controls.
     * Local is added first and remote second, so when both are newly added the remote view ends at
     * index 0 and the local preview is drawn above it.
     */
    private fun attachVideoViews() {

        VideoLayoutManager.INSTANCE.getLocalView()?.apply {

            val parent = callViewLayout.findViewById<RelativeLayout>(R.id.video_callViewLayout)

            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // -1 is RelativeLayout.TRUE, which enables the centering rule.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

            // A view already in the target parent is left where it is. A view in another parent is
            // removed from it first, because a View can have only one parent and addView would
            // throw otherwise.
            if (this.parent != null) {
                if (this.parent != parent) {
                    (this.parent as ViewGroup).removeView(this)
                    parent?.addView(this, 0, params)
                }
            } else {
                parent?.addView(this, 0, params)
            }

            // Called once per attached view, so with both views present it runs twice.
            viewModel.call?.setVisibility(View.VISIBLE)

        }

        VideoLayoutManager.INSTANCE.getRemoteView()?.apply {

            val parent = callViewLayout.findViewById<RelativeLayout>(R.id.video_callViewLayout)

            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

            if (this.parent != null) {
                if (this.parent != parent) {
                    (this.parent as ViewGroup).removeView(this)
                    parent?.addView(this, 0, params)
                }
            } else {
                parent?.addView(this, 0, params)
            }

            viewModel.call?.setVisibility(View.VISIBLE)

        }

        // Places the local renderer from the shared config, then enables dragging it.
        viewModel.call?.updateLocalVideoRendererPosition(VideoLayoutManager.INSTANCE.getLayoutConfig())
        callViewLayout.setOnTouchListener(touchListener)
    }

    // Hides the call controls after a few seconds without interaction
    private fun startAutoHideTimer() {
        // Cancelling first keeps at most one countdown pending, so repeated taps restart the full
        // five seconds.
        cancelAutoHideTimer()
        try {
            timer = Timer()
            timerTask = object : TimerTask() {
                override fun run() {
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            // Clears the timer before fading so a later tap starts a new Timer
                            // instead of reusing this cancelled one.
                            cancelAutoHideTimer()
                            fadeView(minimizeBtn, 0f, 2000)
                            fadeView(callInfoLayout, 0f, 2000)
                            fadeView(btnLayout, 0f, 2000)
                        }
                    })
                }
            }
            // The controls start fading 5000 ms after the last tap and take 2000 ms to disappear.
            timer!!.schedule(timerTask, 5000)
        } catch (e: Throwable) {
            // If the timer cannot be created or scheduled, the controls are hidden right away with
            // the same fades.
            cancelAutoHideTimer()
            fadeView(minimizeBtn, 0f, 2000)
            fadeView(callInfoLayout, 0f, 2000)
            fadeView(btnLayout, 0f, 2000)
        }
    }

    /**
     * Timer.cancel discards the pending task. The method does nothing when no timer is set.
     */
    fun cancelAutoHideTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
            timerTask = null
        }
    }

    override fun onResume() {
        super.onResume()
        callStatusText.stopUpdates()
    }

    /**
     * Video views are attached only after the base class has answered the call.
     */
    override fun answerCall() {
        super.answerCall()
        attachVideoViews()
    }

    /**
     * Flips the audio manager's mute flag and stores the inverse in micMuted, keeping the
     * convention that the connect handler relies on.
     */
    private class MicToggleClickListener(private val btn: MicBtn, private val panel: VideoCallPanel) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().sessionManager.appContext).isMicrophoneMute) {
                CallSoundsManager.getSharedInstance(btn.context).isMicrophoneMute = false
                panel.viewModel.micMuted.setValue(true)
            } else {
                CallSoundsManager.getSharedInstance(btn.context).isMicrophoneMute = true
                panel.viewModel.micMuted.setValue(false)
            }
        }

    }

    /**
     * enabled is the new speakerphone state after the flip, and that is what speakerOn stores.
     */
    private class SpeakerToggleClickListener(private val btn: SpeakerBtn, private val panel: VideoCallPanel) : View.OnClickListener {
        override fun onClick(v: View?) {
            val enabled = if (CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().sessionManager.appContext).isSpeakerphoneOn) {
                CallSoundsManager.getSharedInstance(btn.context).setCallSpeakerphoneOn(false)
                false
            } else {
                CallSoundsManager.getSharedInstance(btn.context).setCallSpeakerphoneOn(true)
                true
            }
            panel.viewModel.speakerOn.setValue(enabled)
        }

    }

    /**
     * The !! throws on a null value; this class only sets micMuted from Boolean expressions.
     */
    private class MicStateObserver(private val btn: MicBtn) : Observer<Boolean> {
        override fun onChanged(value: Boolean?) {
            btn.updateMicIcon(true, value!!)
        }
    }

    private class SpeakerStateObserver(private val btn: SpeakerBtn) : Observer<Boolean> {
        override fun onChanged(value: Boolean?) {
            btn.setSpeakerState(value!!)
        }
    }

    /**
     * Shared by the in-call camera button; it reflects videoOn as set by either camera button.
     */
    private class CameraButtonObserver(private val off: CameraOnOff) : Observer<Boolean> {
        override fun onChanged(value: Boolean?) {
            off.setCameraState(value!!)
        }
    }

    /**
     * The same logic as CameraButtonObserver, applied to the camera button on the incoming row.
     */
    private class CameraIndicatorObserver(private val off: CameraOnOff) : Observer<Boolean> {
        override fun onChanged(value: Boolean?) {
            off.setCameraState(value!!)
        }
    }

    /**
     * Visible only for an incoming call that has neither connected nor ended. For example, a
     * ringing incoming call gives VISIBLE and CONNECTED gives INVISIBLE; an outgoing call is
     * always INVISIBLE.
     */
    private class CallStateVisibilityObserver(private val layout: RelativeLayout, private val panel: VideoCallPanel) : Observer<String> {
        override fun onChanged(state: String?) {
            val visibility = if (panel.viewModel.call?.isIncoming() == true) {
                when (state) {
                    IMXCall.CALL_STATE_CONNECTED -> {
                        View.INVISIBLE
                    }
                    IMXCall.CALL_STATE_ENDED -> {
                        View.INVISIBLE
                    }
                    else -> View.VISIBLE
                }
            } else {
                View.INVISIBLE
            }
            layout.visibility = visibility
        }
    }

    /**
     * For an incoming call, visible only once connected; an outgoing call is always VISIBLE.
     * Together with the observer above, at most one row shows for an incoming call.
     */
    private class IncomingVisibilityObserver(private val layout: RelativeLayout, private val panel: VideoCallPanel) : Observer<String> {
        override fun onChanged(state: String?) {
            val visibility = if (panel.viewModel.call?.isIncoming() == true) {
                when (state) {
                    IMXCall.CALL_STATE_CONNECTED -> {
                        View.VISIBLE
                    }
                    IMXCall.CALL_STATE_ENDED -> {
                        View.INVISIBLE
                    }
                    else -> View.INVISIBLE
                }
            } else {
                View.VISIBLE
            }

            layout.visibility = visibility
        }
    }

    // Lets the user drag the local video preview while a video call is connected
    private class TouchDragListener(private val activity: SingleCallActivity, private val viewModel: SingleCallViewModel) : View.OnTouchListener {

        /**
         * The preview rectangle in screen pixels. It is non-null only between an ACTION_DOWN
         * inside the preview and the end of that gesture.
         */
        private var bounds: Rect? = null
        private var lastX: Int = 0
        private var lastY: Int = 0

        /**
         * Converts the config's percentages to pixels with integer division. With mX=70, mWidth=25
         * and a 1080-pixel width: left = 70*1080/100 = 756 and right = 95*1080/100 = 1026.
         */
        private fun computeVideoBounds() : Rect {
            val config = VideoLayoutManager.INSTANCE.getLayoutConfig()
            val metric = DisplayMetrics()
            activity.windowManager?.defaultDisplay?.getMetrics(metric)
            val screenHeight = metric.heightPixels
            val screenWidth = metric.widthPixels
            return Rect((config.mX * screenWidth / 100), (config.mY * screenHeight / 100),
                    ((config.mX + config.mWidth) * screenWidth / 100), ((config.mY + config.mHeight) * screenHeight /100))
        }

        /**
         * Shifts the stored rectangle by the finger delta and clamps it on screen at its original
         * size. With left=900, width=270, screen 1080 and x=+50: left becomes 950 and right 1220,
         * which exceeds 1080, so right is set to 1080 and left to 810. Only mX and mY are written
         * back; the size percentages are unchanged.
         */
        private fun moveVideoBy(x: Int, y: Int) {
            val config = VideoLayoutManager.INSTANCE.getLayoutConfig()
            val metric = DisplayMetrics()
            activity.windowManager?.defaultDisplay?.getMetrics(metric)
            val screenHeight = metric.heightPixels
            val screenWidth = metric.widthPixels
            // Set only by ACTION_DOWN, and onTouch calls this method only while bounds is
            // non-null. The rectangle is updated in place, so each move continues from the clamped
            // position.
            val bounds = this.bounds!!
            val width = bounds.width()
            val height = bounds.height()
            bounds.apply {
                left = Math.max(0, left + x)
                right = left + width
                top = Math.max(0, top + y)
                bottom = top + height
                if (right > screenWidth) {
                    right = screenWidth
                    left = right - width
                }
                if (bottom > screenHeight) {
                    bottom = screenHeight
                    top = bottom - height
                }
            }
            // Integer percentages truncate: 810*100/1080 = 75. The pixel rectangle keeps full
            // precision for the rest of the gesture.
            config.mX = bounds.left * 100 / screenWidth
            config.mY = bounds.top * 100 / screenHeight
            config.mDisplayWidth = screenWidth
            config.mDisplayHeight = screenHeight
            viewModel.call?.updateLocalVideoRendererPosition(config)
        }

        /**
         * Handles touches only during a connected video call. ACTION_DOWN inside the preview
         * returns true so the later move events arrive here. A touch outside returns false, so the
         * view's click handler can still show the controls.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // TextUtils.equals also accepts a null call state and returns false for it.
            if (viewModel.call?.isVideo() == true && TextUtils.equals(IMXCall.CALL_STATE_CONNECTED, viewModel.call?.getCallState())) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val bounds = computeVideoBounds()
                        if (bounds.contains(event.x.toInt(), event.y.toInt())) {
                            this.bounds = bounds
                            lastX = event.x.toInt()
                            lastY = event.y.toInt()
                            return true
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (bounds != null) {
                            moveVideoBy(event.x.toInt() - lastX, event.y.toInt() - lastY)
                            lastX = event.x.toInt()
                            lastY = event.y.toInt()
                            return true
                        }
                    }
                    else -> {
                        // Any action other than DOWN or MOVE, such as UP or CANCEL, ends the drag.
                        bounds = null
                    }
                }
            }
            return false
        }

    }

    companion object
}
