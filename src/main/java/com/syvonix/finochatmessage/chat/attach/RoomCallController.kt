/*
 * Connects a chat room screen's call button, its ongoing-conference banner and the RxBus
 * start-call event to the app's calls manager and widget layer. initialize() has to run before any
 * of these hooks respond: it wires the button, binds the banner to the session and room, and
 * subscribes to StartIpCallEvent for the activity's lifecycle. startCallInRoom decides whether to
 * call directly, refuse, or open member selection first. Widget calls open a Jitsi screen through
 * an ARouter route, and hangUpCall ends either the plain call or the conference widget. The
 * activity, session, room and user id are fixed at construction and shared by every method.
 */
package com.syvonix.finochatmessage.chat.attach

import android.annotation.SuppressLint
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.verifyUnknownDevices
import com.syvonix.finochat.repository.widgets.WidgetManager
import com.syvonix.finochat.repository.widgets.Widget
import com.syvonix.finochat.services.ICallsManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.action.StartIpCallEvent
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finochatmessage.chat.ui.call.view.CallButtonView
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import android.content.Intent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.call.IMXCall
import org.gallarel.androidsdk.call.MXCallListener
import org.gallarel.androidsdk.crypto.MXCryptoError
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError

class RoomCallController(
        private val roomActivity: RoomActivity,
        private val callView: CallButtonView?,
        private val conferenceView: VectorOngoingConferenceCallView?,
        private val mSession: MXSession,
        private val mRoom: Room,
        private val mRoomId: String,
        private val mUserId: String
) {
    val activity
        get() = roomActivity

    /**
     * Each call-ending callback (answered elsewhere, ended, error) hangs up with withConference
     * true, so the room's conference widget is removed as well. Preview size changes are ignored.
     */
    private val callListener = object : MXCallListener() {
        override fun onCallAnsweredElsewhere() {
            hangUpCall(true)
        }

        override fun onCallEnd(aReasonId: Int) {
            hangUpCall(true)
        }

        override fun onCallError(aErrorMessage: String?) {
            hangUpCall(true)
        }

        override fun onPreviewSizeChanged(width: Int, height: Int) {
        }
    }

    @SuppressLint("CheckResult")
    fun initialize() {
        // If the calls manager already has an active call, the button reopens that call's screen
        // for the current session's user. Otherwise it opens the call menu. currentSession!!
        // throws if no session is logged in.
        callView?.setOnClickListener {
            val callsManager = ServiceLocator.getInstance().callsManager
            val call =
                    callsManager?.activeCall
            if (call != null) {
                startMatrixCall(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId, call.callId)
            } else {
                // callView cannot be null here, because the listener is only attached through
                // callView?.
                callView!!.openCallMenu()
            }
        }

        conferenceView?.bindSession(mSession, mRoom)
        // Tapping the banner's call action passes false, so only the plain call is hung up and the
        // conference widget stays.
        conferenceView?.setCallClickListener(object : VectorOngoingConferenceCallView.CallClickListener {
            override fun onCall() {
                hangUpCall(false)
            }
        })

        // The bus carries mixed event types, so it is filtered and cast first. bindToLifecycle
        // ends the subscription with the activity. Events go straight to createCallInRoom and skip
        // the widget and room-type checks in startCallInRoom.
        RxBus.instance.bus
                .filter { it is StartIpCallEvent }
                .cast(StartIpCallEvent::class.java)
                .bindToLifecycle(roomActivity)
                .subscribe {
                    createCallInRoom(it.isVideoCall)
                }
    }

    private fun selectCallMembers(isVideo: Boolean) {
        // The last argument tells the members screen which call type was chosen: 9 for video, 8
        // for audio.
        // The members screen (detail.view.RoomMembersActivity) is named, not linked, so the room
        // builds without the room-detail part.
        val intent = Intent().setClassName(roomActivity, "com.syvonix.finochatmessage.detail.view.RoomMembersActivity")
                .putExtra("EXTRA_TITLE", "选择参与通话的人")
                .putExtra("EXTRA_ROOM_ID", mRoomId)
                .putExtra("EXTRA_PAGE_TYPE", 5)
                .putExtra("EXTRA_ALLOWED_MEMBER_SHIPS", arrayListOf("join"))
        roomActivity.startActivityForResult(intent, if (isVideo) 9 else 8)
    }

    /**
     * Starts a one-to-one call through the shared calls manager. If the manager reports a call in
     * progress, a toast is shown instead. If the manager is null, the ?. calls are skipped, so
     * nothing starts and no message appears.
     */
    private fun createCallInRoom(isVideo: Boolean) {
        val callsManager: ICallsManager? = ServiceLocator.getInstance().callsManager
        if (callsManager != null && callsManager.isInCall()) {
            roomActivity.toast(R.string.call_in_progress)
            return
        }
        if (isVideo) {
            callsManager?.startVideoCall(mRoom.roomId, mSession.myUserId)
        } else {
            callsManager?.startVoiceCall(mRoom.roomId, mSession.myUserId)
        }
    }

    /** The room call through the session's call stack, with its error reporting. */
    private fun createSessionCallInRoom(isVideo: Boolean) {

        // Success only logs. An unknown-devices crypto error asks the user to verify those
        // devices, and after that the retry goes through createCallInRoom rather than this method.
        // Every other failure becomes a toast.
        mSession.mCallsManager.createCallInRoom(mRoom.roomId, isVideo, object:ApiCallback<IMXCall> {
            override fun onSuccess(call: IMXCall) {
                AppLogger.logger.logDebug("video", "1.1- CallsManager.createCallInRoom() - onSuccess")
                AppLogger.logger.logInfo("CallHelper", "## startIpCall(): onSuccess")
            }

            override fun onMatrixError(e: MatrixError) {
                AppLogger.logger.logVerbose("video", "1.1- CallsManager.createCallInRoom() - onMatrixError " + e.message)
                AppLogger.logger.logError("RoomActivity", "## startIpCall(): onMatrixError Msg=" + e.getLocalizedMessage())
                if (e is MXCryptoError && MXCryptoError.UNKNOWN_DEVICES_CODE == e.errcode) {
                    verifyUnknownDevices(roomActivity, e) {
                        createCallInRoom(isVideo)
                    }
                } else {
                    showError(e.getLocalizedMessage())
                }
            }

            override fun onNetworkError(e: Exception) {
                AppLogger.logger.logVerbose("video", "1.1- CallsManager.createCallInRoom() - onNetworkError " + e.message)
                AppLogger.logger.logError("RoomActivity", "## startIpCall(): onNetworkError Msg=" + e.message)
                showError(e.localizedMessage ?: e.toString())
            }

            override fun onUnexpectedError(e: Exception) {
                AppLogger.logger.logError("RoomActivity", "## startIpCall(): onUnexpectedError Msg=" + e.localizedMessage)
                showError(e.localizedMessage)
            }

            private fun showError(message: String) {
                AppLogger.logger.logVerbose("video", "1.1- CallsManager.createCallInRoom() - onError $message")
                // The toast is posted to the UI thread, so it does not matter which thread runs
                // the callback.
                roomActivity.runOnUiThread {
                    roomActivity.toast("${roomActivity.getString(R.string.cannot_start_call)} (${message})")
                }
            }
        })
    }

    /**
     * The whole Widget is passed as a Serializable under the key "widgetId". isVideo is not
     * forwarded.
     */
    fun startJitsiCall(widget: Widget, isVideo: Boolean) {
        ARouter.getInstance().build("/finovideochat/jitsi")
                .withSerializable("widgetId", widget)
                .navigation(roomActivity)

    }

    /**
     * The matrix call screen receives the user id and call id as string extras.
     */
    fun startMatrixCall(matrixId: String, callId: String) {
        ARouter.getInstance().build("/finovideochat/matrix")
                .withString("matrixId", matrixId)
                .withString("callId", callId)
                .navigation(roomActivity)

    }

    /**
     * Entry point for a user-started call. Toasts here use the application context rather than the
     * activity.
     */
    fun startCallInRoom(isVideo: Boolean) {
        val callsManager = ServiceLocator.getInstance().callsManager
        if (callsManager != null && callsManager.isInCall()) {
            ServiceLocator.getInstance().sessionManager.applicationContext.toast(R.string.call_in_progress)
            return
        }

        val widget = WidgetManager.getInstance().findActiveWidget(mSession, mRoom)
        // An existing widget blocks a new call only if its data has a String owner, a non-empty
        // members list and a non-empty joinedMembers list. For example, a widget with members
        // ["a"] but an empty joinedMembers does not block. The list casts are unchecked, so the
        // element types are not verified.
        widget?.run {
            val widgetData = content.data
            if (widgetData != null) {
                val owner = widgetData["owner"] as? String
                val members = widgetData["members"] as? List<String>
                val joinedMembers = widgetData["joinedMembers"] as? List<String>
                if (owner != null && members != null && members.isNotEmpty() &&
                        joinedMembers != null && joinedMembers.isNotEmpty()) {
                    ServiceLocator.getInstance().sessionManager.applicationContext.toast(R.string.ongoing_call_exists_in_the_room)
                    return
                }
            }
        }

        // The order of these checks matters. Direct rooms call at once, even when encrypted,
        // because that check comes first. Encrypted group rooms get a refusal alert. Other group
        // rooms go to member selection.
        val currentSession = ServiceLocator.getInstance().sessionManager.currentSession!!
        if (RoomSummaryUtils.isDirectRoomById(currentSession.dataHandler, mRoom.roomId)) {
            createCallInRoom(isVideo)
        } else if (mRoom.isEncrypted) {
            roomActivity.alert(R.string.room_no_conference_call_in_encrypted_rooms) {
                positiveButton(android.R.string.ok) { }
            }.show()
        } else {
            selectCallMembers(isVideo)
        }
    }

    /**
     * Creates a conference widget in the room, using the caller's display name from the room
     * state. On success it opens the Jitsi screen; on failure it shows a toast. Here toast is
     * called directly, without runOnUiThread.
     */
    fun createWidgetCall(isVideo: Boolean, withAudio: Boolean, userIds: List<String>?, mediaDirection: List<String>?) {
        WidgetManager.getInstance().createWidget(mSession, mRoom, isVideo, withAudio,
                mUserId, mRoom.state.getMemberName(mUserId),
                userIds, mediaDirection, object : ApiCallback<Widget> {
            override fun onSuccess(widget: Widget) {
                startJitsiCall(widget, isVideo)
            }

            override fun onMatrixError(e: MatrixError) {
                showError(e.localizedMessage)
            }

            override fun onNetworkError(e: Exception) {
                showError(e.localizedMessage ?: e.toString())
            }

            override fun onUnexpectedError(e: Exception) {
                showError(e.localizedMessage)
            }

            private fun showError(message: String) {
                roomActivity.toast(message)
            }
        })
    }

    fun hangUpCall(withConference: Boolean) {
        // If the activity reports that messages cannot be sent, nothing is hung up.
        if (roomActivity.canSendMessage()) {
            val call = ServiceLocator.getInstance().callsManager?.activeCall
            val conferenceWidget = conferenceView?.activeWidget
            // This condition reduces to "call present and no conference widget". Example: with an
            // active call and a widget present, there is no hangup here; only the widget removal
            // below applies when withConference is true.
            if ((call != null || conferenceWidget != null) && conferenceWidget == null) {
                ServiceLocator.getInstance().callsManager?.hangup("user hangup")
            }

            if (withConference) {
                // activeWidget is read again here rather than reusing conferenceWidget, and it is
                // removed only when withConference is true.
                conferenceView?.activeWidget?.let { ServiceLocator.getInstance().callsManager?.removeWidget(it) }
            }
        }
    }
}
