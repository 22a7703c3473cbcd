/*
 * Turns the call SDK's callbacks for the single active call held by CallManager into UI and sound
 * actions. It hands video views to VideoLayoutManager, shows toasts for errors, opens the call
 * screen when the call is ready, plays ring and end tones, and clears the call when it ends. Every
 * callback looks the call up again through getCurrentCall instead of keeping a reference. The
 * connected flag, set on CALL_STATE_CONNECTED, later decides in onCallEnd whether a peer hang-up
 * plays the end tone or the busy tone.
 */
package com.syvonix.finovideochat.widget.call

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.widget.manager.CallManager
import com.syvonix.finovideochat.widget.manager.CallScreenWakeLock
import com.syvonix.finovideochat.widget.manager.CallSoundPlayer
import com.syvonix.finovideochat.widget.manager.VideoLayoutManager
import org.gallarel.androidsdk.call.CallSoundsManager
import org.gallarel.androidsdk.call.IMXCall
import org.gallarel.androidsdk.call.IMXCallListener
import org.gallarel.androidsdk.util.Log

class CallEventListener(private val context: Context) : IMXCallListener {
    /**
     * Never cleared in this class, so once a call connects it stays true for the life of this
     * listener.
     */
    private var connected = false

    override fun onCallViewCreated(callView: View?) {
        Log.i("video", "IMXCallListener - onCallViewCreated")
        val call = getCurrentCall()
        // Only video calls register views. The cast requires a RelativeLayout, so a null or
        // different view throws at this point. Child 0 becomes the local view and child 1 the
        // remote view.
        if (call != null && call.isVideo) {
            val layout = callView  as RelativeLayout
            VideoLayoutManager.INSTANCE.setCallLayout(layout)
            VideoLayoutManager.INSTANCE.setLocalView(layout.getChildAt(0))
            VideoLayoutManager.INSTANCE.setRemoteView(layout.getChildAt(1))
        }
    }

    override fun onCallError(error: String?) {
        Log.d("video", "IMXCallListener - onCallError(): error=$error")

        // Known SDK error codes map to localized messages. Any other code shows its raw text, and
        // a null error shows the fixed fallback text.
        when (error) {
            IMXCall.CALL_ERROR_USER_NOT_RESPONDING -> {
                CallManager.instance.showToast(context.getString(R.string.call_error_user_not_responding))
            }

            IMXCall.CALL_ERROR_ICE_FAILED -> {
                CallManager.instance.showToast(context.getString(R.string.call_error_ice_failed))
            }

            IMXCall.CALL_ERROR_CAMERA_INIT_FAILED -> {
                CallManager.instance.showToast(context.getString(R.string.call_error_camera_init_failed))
            }

            else -> {
                CallManager.instance.showToast(error ?: "通话异常")
            }
        }
    }

    override fun onReady() {
        Log.i("video", "IMXCallListener - onReady")
        // Before the call screen opens, the microphone is unmuted, the speakerphone is turned off
        // and video recording is resumed.
        val callsManager = CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().sessionManager.applicationContext)
        callsManager.isMicrophoneMute = false
        val callSoundsManager = CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().sessionManager.applicationContext)
        callSoundsManager.setCallSpeakerphoneOn(false)
        getCurrentCall()?.muteVideoRecording(false)
        // An incoming call opens the screen with the background variant, and an outgoing or
        // unknown call uses the foreground one.
        if (getCurrentCall()?.isIncoming == true) {
            CallManager.instance.startSingleCallActivityBackground(getCurrentCall())
        } else {
            CallManager.instance.startSingleCallActivity(getCurrentCall())
        }
    }

    override fun onPreviewSizeChanged(width: Int, height: Int) {
        Log.i("video", "IMXCallListener - onPreviewSizeChanged")
    }

    override fun onCallEnd(reason: Int) {
        // Only a peer hang-up plays a tone, but every reason ends by clearing the single call.
        when (reason) {
            IMXCall.END_CALL_REASON_PEER_HANG_UP -> {
                Log.i("video", "IMXCallListener - onCallEnd : END_CALL_REASON_PEER_HANG_UP")
                // If the peer hangs up after connecting, the end tone plays. If the peer hangs up
                // before connecting, the busy tone plays.
                if (connected) {
                    CallSoundPlayer.playCallEndTone(context, ConnectedEndMediaListener())
                } else {
                    CallSoundPlayer.playBusyTone(context, DefaultEndMediaListener())
                }
            }

            IMXCall.END_CALL_REASON_USER_HIMSELF -> {
                Log.i("video", "IMXCallListener - onCallEnd : END_CALL_REASON_USER_HIMSELF")
            }

            else -> {
                Log.i("video", "IMXCallListener - onCallEnd : ELSE")
            }
        }
        CallManager.instance.clearSingleCall()
    }

    override fun onCallAnsweredElsewhere() {
        Log.i("video", "IMXCallListener - onCallAnsweredElsewhere")
        CallManager.instance.showToast(context.getString(R.string.call_error_answered_elsewhere))
        CallManager.instance.clearSingleCall()
    }

    override fun onStateDidChange(callState: String?) {
        Log.i("video", "IMXCallListener - onStateDidChange : $callState")
        // Only the ringing and connected states act. The other states are just logged.
        when (callState) {
            IMXCall.CALL_STATE_CONNECTING -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_CONNECTING")
            }
            IMXCall.CALL_STATE_ENDED -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_ENDED")
            }
            IMXCall.CALL_STATE_INVITE_SENT -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_INVITE_SENT")
            }
            IMXCall.CALL_STATE_WAIT_CREATE_OFFER -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_WAIT_CREATE_OFFER")
            }
            IMXCall.CALL_STATE_WAIT_LOCAL_MEDIA -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_WAIT_LOCAL_MEDIA")
            }
            IMXCall.CALL_STATE_RINGING -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_RINGING")
                // Only incoming calls ring, but the screen is woken in both directions.
                if (getCurrentCall()?.isIncoming == true) {
                    CallSoundPlayer.playRing(context)
                }
                CallScreenWakeLock.wakeScreen(context)
            }
            IMXCall.CALL_STATE_CONNECTED -> {
                Log.i("video", "IMXCallListener - onStateDidChange - CALL_STATE_CONNECTED")
                connected = true
                // Connecting stops the ringing started in the ringing state.
                CallSoundPlayer.stopRinging(context)
            }
        }
    }

    /**
     * Playback callbacks for the end tone are ignored.
     */
    class ConnectedEndMediaListener: CallSoundsManager.OnMediaListener {
        override fun onMediaCompleted() {

        }

        override fun onMediaPlay() {
        }

        override fun onMediaReadyToPlay() {

        }
    }

    /**
     * Playback callbacks for the busy tone are ignored.
     */
    class DefaultEndMediaListener: CallSoundsManager.OnMediaListener {
        override fun onMediaCompleted() {
        }

        override fun onMediaPlay() {

        }

        override fun onMediaReadyToPlay() {

        }
    }

    /**
     * May return null when CallManager holds no active call, so each caller handles null.
     */
    private fun getCurrentCall(): IMXCall? = CallManager.instance.getActiveSingleCall()
}
