package com.syvonix.finovideochat.widget.manager

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.repository.widgets.Widget
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finovideochat.activity.JitsiIncomingCallActivity
import com.syvonix.finovideochat.model.FinishJitSiCallActivityEvent
import com.syvonix.finovideochat.model.FinishJitSiIncomingCallActivityEvent
import com.syvonix.finovideochat.model.FinishSingleCallActivityEvent
import com.syvonix.finovideochat.model.JitsiCallState
import com.syvonix.finovideochat.widget.call.CallEventListener
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.call.IMXCall
import org.gallarel.androidsdk.call.MXCallListener
import org.gallarel.androidsdk.call.MXCallsManager
import org.gallarel.androidsdk.crypto.data.MXUsersDevicesMap
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.util.Log

/**
 * The call state machine of the app: follows the calls of every attached session, keeps the one
 * active single (Matrix) call with its event listener and tones, opens the call screens, and keeps
 * the Jitsi conference state and the rooms' active conference widgets.
 */
class CallManager private constructor() {

    companion object {
        @JvmField
        val INSTANCE = CallManager()

        @JvmField
        val instance = INSTANCE

        fun setJitsiCallState(state: JitsiCallState) = INSTANCE.setJitsiCallState(state)

        fun getActiveSingleCall(): IMXCall? = INSTANCE.getActiveSingleCall()
    }

    private val context: Context
        get() = ServiceLocator.getInstance().sessionManager.appContext

    // user id -> the listener attached to that session's calls manager
    private val sessions = LinkedHashMap<String, Pair<MXSession, MXCallsManager.IMXCallsManagerListener>>()

    // widget id -> the room's active conference widget
    private val widgets = LinkedHashMap<String, Widget>()

    private var singleCall: IMXCall? = null

    private var jitsiCallState = JitsiCallState.NONE

    @get:JvmName("activeSingleCallProperty")
    val activeSingleCall: IMXCall?
        get() = singleCall

    fun getActiveSingleCall(): IMXCall? = singleCall

    fun hasActiveSingleCall(): Boolean = singleCall != null

    fun getActiveCall(): IMXCall? = singleCall

    fun setJitsiCallState(state: JitsiCallState) {
        Log.d("video", "jitsi call state $jitsiCallState -> $state")
        jitsiCallState = state
    }

    /** In a call while a single call runs or a conference is ringing, connecting or joined. */
    fun isInCall(): Boolean =
        (singleCall != null && singleCall?.callState != IMXCall.CALL_STATE_ENDED) ||
            jitsiCallState in setOf(JitsiCallState.RINGING, JitsiCallState.CONNECTING, JitsiCallState.CONNECTED)

    fun addSession(session: MXSession) {
        val userId = session.myUserId ?: return
        if (sessions.containsKey(userId)) {
            return
        }
        val listener = object : MXCallsManager.IMXCallsManagerListener {
            override fun onIncomingCall(call: IMXCall, unknownDevices: MXUsersDevicesMap<*>?) {
                Log.d("video", "incoming call ${call.callId} for $userId")
                setSingleCall(call)
            }

            override fun onOutgoingCall(call: IMXCall) {
                Log.d("video", "outgoing call ${call.callId} from $userId")
                setSingleCall(call)
            }

            override fun onCallHangUp(call: IMXCall) {
                Log.d("video", "call hung up ${call.callId}")
            }
        }
        session.dataHandler.callsManager.addListener(listener)
        sessions[userId] = Pair(session, listener)
    }

    fun removeSession(session: MXSession) {
        val entry = sessions.remove(session.myUserId) ?: return
        session.dataHandler?.callsManager?.removeListener(entry.second)
        if (singleCall?.session === session) {
            clearSingleCall()
        }
    }

    /** Takes a new call as the active one: tones and events follow it, and its view is created. */
    private fun setSingleCall(call: IMXCall) {
        singleCall = call
        call.addListener(CallEventListener(context))
        call.addListener(CallToneListener(call))
        call.createCallView()
    }

    fun startVoiceCall(roomId: String?, userId: String?) = startCall(roomId, userId, false)

    fun startVideoCall(roomId: String?, userId: String?) = startCall(roomId, userId, true)

    private fun startCall(roomId: String?, userId: String?, isVideo: Boolean) {
        val sessionManager = ServiceLocator.getInstance().sessionManager
        val session = (if (userId != null) sessionManager.getSession(userId) else null) ?: sessionManager.currentSession
        if (session == null || roomId == null) {
            Log.e("video", "startCall : no session or room")
            return
        }
        // The calls manager tells the outgoing call to the listener of addSession
        addSession(session)
        session.dataHandler.callsManager.createCallInRoom(roomId, isVideo, object : ApiCallback<IMXCall> {
            override fun onSuccess(info: IMXCall?) {
                Log.d("video", "createCallInRoom : ${info?.callId}")
            }

            override fun onMatrixError(e: MatrixError) {
                showToast(e.localizedMessage ?: e.toString())
            }

            override fun onNetworkError(e: Exception) {
                showToast(e.localizedMessage ?: e.toString())
            }

            override fun onUnexpectedError(e: Exception) {
                showToast(e.localizedMessage ?: e.toString())
            }
        })
    }

    /** Opens the call screen of the call; reorder brings a running screen back to the front. */
    @JvmOverloads
    fun startSingleCallActivity(call: IMXCall?, reorder: Boolean = false) {
        if (call == null) {
            return
        }
        ARouter.getInstance().build("/finovideochat/matrix")
            .withString("matrixId", call.session.myUserId)
            .withString("callId", call.callId)
            .withFlags(launchFlags(reorder))
            .navigation(context)
    }

    /** An incoming call's screen, opened from outside any activity. */
    fun startSingleCallActivityBackground(call: IMXCall?) {
        startSingleCallActivity(call, false)
    }

    /** Closes the screen of the call; the call goes on (minimised). */
    fun finishSingleCall(callId: String?) {
        if (callId != null) {
            FinishSingleCallActivityEvent(callId).post()
        }
    }

    /** The active call has ended: its screen and floating window go away (a newer call stays). */
    fun clearSingleCall() {
        val call = singleCall?.takeIf { it.callState == IMXCall.CALL_STATE_ENDED } ?: return
        singleCall = null
        FinishSingleCallActivityEvent(call.callId).post()
        CallFloatingManager.dismissFloating()
    }

    fun cancelCall(callId: String?) {
        val call = singleCall ?: return
        if (callId == null || callId == call.callId) {
            call.hangup("cancel")
        }
    }

    fun hangup(reason: String) {
        singleCall?.hangup(reason)
        if (jitsiCallState != JitsiCallState.NONE) {
            FinishJitSiIncomingCallActivityEvent().post()
            FinishJitSiCallActivityEvent().post()
        }
    }

    fun showToast(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A room's conference widget is active. A conference newly created by another member who
     * invited this user rings with the incoming-conference screen.
     */
    fun addWidget(widget: Widget) {
        val known = widgets.containsKey(widget.widgetId)
        widgets[widget.widgetId] = widget
        if (known) {
            return
        }
        val data = widget.widgetContent.data ?: return
        val owner = data["owner"] as? String
        val members = data["members"] as? List<*>
        val userId = widget.sessionId
        if (data["isCreate"] == true && owner != null && owner != userId && members?.contains(userId) == true && !isInCall()) {
            CallSoundPlayer.playRing(context)
            context.startActivity(Intent(context, JitsiIncomingCallActivity::class.java)
                .putExtra("widgetId", widget)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** A room's conference ended: a ringing invitation for it closes. */
    fun removeWidget(widget: Widget) {
        widgets.remove(widget.widgetId)
        FinishJitSiIncomingCallActivityEvent(true, widget.roomId).post()
    }

    /** Joins the conference of the widget. */
    fun openJitsiCallActivity(widget: Widget) {
        startJitsiCallActivity(widget, false)
    }

    fun startJitsiCallActivity(widget: Widget?, reorder: Boolean) {
        if (widget == null) {
            return
        }
        ARouter.getInstance().build("/finovideochat/jitsi")
            .withSerializable("widgetId", widget)
            .withFlags(launchFlags(reorder))
            .navigation(context)
    }

    /** Call screens open from outside any activity; reorder brings a running one back to the front. */
    private fun launchFlags(reorder: Boolean): Int =
        if (reorder) Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT else Intent.FLAG_ACTIVITY_NEW_TASK

    fun release() {
        singleCall?.hangup("release")
        singleCall = null
        for ((session, listener) in sessions.values) {
            session.dataHandler?.callsManager?.removeListener(listener)
        }
        sessions.clear()
        widgets.clear()
        jitsiCallState = JitsiCallState.NONE
    }

    /** Ringback while an outgoing call waits for the answer; a call ended here stops any ringing. */
    private class CallToneListener(private val call: IMXCall) : MXCallListener() {
        override fun onStateDidChange(state: String?) {
            if (state == IMXCall.CALL_STATE_INVITE_SENT && !call.isIncoming) {
                CallSoundPlayer.playRingback(ServiceLocator.getInstance().sessionManager.appContext)
            }
        }

        override fun onCallEnd(aReasonId: Int) {
            if (aReasonId != IMXCall.END_CALL_REASON_PEER_HANG_UP) {
                CallSoundPlayer.stopRinging(ServiceLocator.getInstance().sessionManager.appContext)
            }
        }
    }
}
