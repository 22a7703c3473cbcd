/*
 * Runs a Jitsi Meet conference for a room's active video widget and mirrors the call in the room's
 * state. onCreate checks that the widget is active, that its room exists and that it is still the
 * room's active widget. It then builds the meeting URL, the floating window and the message
 * sender, and requests permissions, after which loadUrl attaches the JitsiMeetView. The view's
 * listener callbacks drive the CallManager state: joining calls joinCall and leaving calls
 * exitCall, and both write an "m.modular.video" state event and post a notice. The activity also
 * finishes on a 10-second connect timeout, on a widget update that marks the widget inactive, or
 * on a FinishJitSiCallActivityEvent.
 */
package com.syvonix.finovideochat.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.react.modules.core.PermissionListener
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.message.MessageSender
import com.syvonix.finochat.repository.widgets.Widget
import com.syvonix.finochat.repository.widgets.WidgetManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.util.runWithPermissions
import com.syvonix.finochat.util.CollectionExtensionsKt
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.model.FinishJitSiCallActivityEvent
import com.syvonix.finovideochat.model.JitsiCall
import com.syvonix.finovideochat.model.JitsiCallState
import com.syvonix.finovideochat.widget.manager.CallFloatingManager
import com.syvonix.finovideochat.widget.manager.CallManager
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_jitsi_call.*
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.util.Log
import org.jitsi.meet.sdk.JitsiMeetActivityInterface
import org.jitsi.meet.sdk.JitsiMeetView
import org.jitsi.meet.sdk.JitsiMeetViewListener
import org.jitsi.meet.sdk.ReactActivityLifecycleCallbacks

/**
 * Registered under this ARouter path so other modules can open the call by path instead of by
 * class.
 */
@Route(path = "/finovideochat/jitsi")
class JitsiCallActivity : BaseActivity(), JitsiMeetActivityInterface {

    companion object {
        private val TAG = JitsiCallActivity::class.java.simpleName
    }

    /**
     * Assigned in onCreate from the intent and replaced by widgetListener on later updates, so
     * joinCall and exitCall read the latest widget content.
     */
    private lateinit var widget: Widget

    private var jitsiMeetView: JitsiMeetView? = null
    private var url: String? = null
    private var room: Room? = null
    private var chatHelper: MessageSender? = null

    /**
     * Kept so cancelConnectTimeout can stop the pending 10-second timer once the conference is
     * joined or the activity is destroyed.
     */
    private var connectTimeoutDisposable: io.reactivex.disposables.Disposable? = null

    /**
     * Read once from the widget data: a missing or non-Boolean "isVideo" means a video call.
     * Because it is lazy, later widget updates do not change it.
     */
    private val isVideoCall: Boolean by lazy {
        widget.widgetContent?.data?.get("isVideo") as? Boolean ?: true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_jitsi_call)

        // Set before validation. If any check below finishes the activity, onDestroy puts the
        // state back to NONE.
        CallManager.setJitsiCallState(JitsiCallState.CONNECTING)

        // The extra named "widgetId" carries the whole serialized Widget, not just its id.
        widget = intent.getSerializableExtra("widgetId") as Widget
        if (!widget.isActive) {
            Log.d(TAG, "## onCreate() widget is not active")
            finish()
            return
        }

        // get room
        val dataHandler =
            ServiceLocator.getInstance().getSessionManager().getCurrentSession()?.dataHandler

        // A missing current session also leaves room null, so it takes the same finish path as an
        // unknown room id.
        room = dataHandler?.getRoom(widget.roomId)
        if (room == null) {
            Log.e(TAG, "## onCreate() : undefined room ${widget.roomId}")
            finish()
            return
        }

        val widgetId = widget.widgetId
        val validWidget = WidgetManager.getSharedInstance()
            .getActiveWidget(ServiceLocator.getInstance().getSessionManager().getCurrentSession(), room)
            ?.widgetId

        // The intent's widget must still be the one WidgetManager reports as active for the room.
        // If another widget has replaced it, or there is none, the activity closes.
        if (validWidget != widgetId) {
            Log.e(TAG, "## onCreate() : widget is not valid")
            finish()
            return
        }

        url = "https://meet.videochat.example/${widget.conferenceId}"

        // The floating window is created here, but onStop shows it and onStart hides it, so it is
        // visible only while the activity is in the background.
        CallFloatingManager.createFloatingWindow(this, JitsiCall(widget))

        chatHelper = MessageSender(
            ServiceLocator.getInstance().getSessionManager().getCurrentSession()!!,
            room!!
        )

        // initViews must run before checkPermissions, because the granted path calls loadUrl,
        // which dereferences jitsiMeetView.
        initViews()
        checkPermissions()
        WidgetManager.addListener(widgetListener)

        subscribeFinishEvents()
    }

    /**
     * Ignores updates for other widget ids. For this widget, an inactive update closes the call,
     * and any other update replaces the stored widget.
     */
    private val widgetListener = object : WidgetManager.WidgetUpdateListener {
        override fun onWidgetUpdate(widget: Widget?) {
            if (widget?.widgetId == this@JitsiCallActivity.widget.widgetId) {
                if (widget?.isActive == false) {
                    Log.d(TAG, "## onWidgetUpdateListener() widget is not active")
                    finish()
                    return
                } else {
                    this@JitsiCallActivity.widget = widget!!
                }
            }
        }
    }

    private fun initViews() {
        // Created here but only added to the layout in loadUrl, after permissions are granted.
        jitsiMeetView = JitsiMeetView(this)

        // Routed through onBackPressed, which moves the task to the background instead of
        // finishing, so the call keeps running.
        btnMinimize.setOnClickListener { onBackPressed() }
    }

    private fun checkPermissions() {
        // A video call needs both microphone and camera, and an audio call needs only the
        // microphone.
        val permissions = if (isVideoCall)
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )
        else
            arrayOf(Manifest.permission.RECORD_AUDIO)
        // The trailing lambda runs when permission is refused: it shows a toast and closes the
        // call without loading the conference.
        runWithPermissions(
            *permissions,
            onGranted = {
                loadUrl()
            }
        ) {
            toast("应用权限不足")
            finish()
        }
    }

    /**
     * The subscription is bound to the activity lifecycle, so events stop arriving once the
     * activity ends.
     */
    @SuppressLint("CheckResult")
    private fun subscribeFinishEvents() {
        (
            RxBus.instance.bus.filter {
                it is FinishJitSiCallActivityEvent
            }.cast(FinishJitSiCallActivityEvent::class.java)
        ).bindToLifecycle(this)
            .subscribe({
                // With checkRoom true, only an event whose roomId equals this room closes the
                // call. For example, an event for another room is ignored, while checkRoom false
                // or null closes every open call.
                if (it.checkRoom == true) {
                    val roomId = it.roomId
                    if (roomId == room?.roomId) {
                        finish()
                    }
                } else {
                    finish()
                }
            }, {
                Log.e("video", "observe FinishJitSiCallActivityEvent : ${it.localizedMessage}")
            })
    }

    private fun loadUrl() {

        try {
            val configOverrides = Bundle()

            // Audio calls start with the camera muted: isVideoCall false puts true here.
            configOverrides.putBoolean("startWithVideoMuted", !isVideoCall)

            val config = Bundle()
            // The SDK receives the overrides under "config" and the meeting address under "url" in
            // one Bundle.
            config.putBundle("config", configOverrides)
            config.putString("url", url)

            jitsiMeetView!!.loadURLObject(config)
        } catch (e: Exception) {
            Log.e(TAG, "## loadURL() failed : ${e.message}")
            finish()
        }

        val rlCall = findViewById<RelativeLayout>(R.id.rlCall)
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        rlCall.visibility = View.VISIBLE
        // Index 0 puts the view first in rlCall's child order, so siblings from the layout draw
        // above it.
        rlCall.addView(jitsiMeetView, 0, lp)

        // The timer starts before the listener is attached and runs until onConferenceJoined or
        // onDestroy cancels it.
        startConnectTimeout()

        jitsiMeetView?.listener = object : JitsiMeetViewListener {
            override fun onConferenceFailed(data: Map<String, Any>?) {
                Log.e(TAG, "## onConferenceFailed() : $data")
                toast("会议异常")
                CallManager.setJitsiCallState(JitsiCallState.DISCONNECTED)
                finish()
            }

            override fun onConferenceJoined(data: Map<String, Any>?) {
                Log.d(TAG, "## onConferenceJoined() : $data")
                // The view change is posted to the main thread, whichever thread delivers the
                // callback.
                runOnUiThread {
                    tvConnecting.visibility = View.GONE
                }
                CallManager.setJitsiCallState(JitsiCallState.CONNECTED)
                // Cancelled before joinCall so the 10-second timer cannot close a call that has
                // already joined.
                cancelConnectTimeout()
                joinCall()
            }

            override fun onConferenceLeft(data: Map<String, Any>?) {
                Log.d(TAG, "## onConferenceLeft() : $data")
                CallManager.setJitsiCallState(JitsiCallState.DISCONNECTED)
                exitCall()
            }

            override fun onConferenceWillJoin(data: Map<String, Any>?) {
                Log.d(TAG, "## onConferenceWillJoin() : $data")
                CallManager.setJitsiCallState(JitsiCallState.CONNECTING)
            }

            override fun onConferenceWillLeave(data: Map<String, Any>?) {
                Log.d(TAG, "## onConferenceWillLeave() : $data")
                CallManager.setJitsiCallState(JitsiCallState.DISCONNECTING)
            }

            override fun onLoadConfigError(data: Map<String, Any>?) {
                // Only logged, so a bad configuration ends the call through the connect timeout
                // instead.
                Log.d(TAG, "## onLoadConfigError() : $data")
            }
        }
    }

    /**
     * Publishes this user's arrival. The creating owner only posts a "started" notice. Everyone
     * else rewrites the widget state with themselves added to joinedMembers and posts a "joined"
     * notice.
     */
    private fun joinCall() {
        val session = ServiceLocator.getInstance().getSessionManager().getCurrentSession()!!
        // The value is untyped, so the check below matches only a Boolean true. A string "true"
        // counts as not created.
        val isCreate = widget.widgetContent.data?.get("isCreate") ?: false
        val owner = widget.widgetContent.data?.get("owner") as? String

        // For example, if the owner is "@a" and isCreate is true, "@a" gets only the started
        // notice, while "@b" joining the same widget takes the state-update path.
        if (isCreate == true && owner == session.myUserId) {
            val message =
                getString(
                    R.string.finovideochat_sb_start_group_conference,
                    RoomHelper.getMemberName(session.myUserId, room?.state)
                )

            chatHelper?.sendNotice(message)
            return
        }

        // The widget content is rebuilt with a fresh timestamp, and isCreate is forced to false so
        // later joiners never take the creator branch.
        val content = HashMap<String, Any?>()

        content["url"] = widget.widgetContent.url
        content["type"] = "jitsi"
        content["timeStamp"] = System.currentTimeMillis()

        val data = HashMap<String, Any?>()
        data["isCreate"] = false
        data["isVideo"] = widget.widgetContent.data?.get("isVideo")
        data["widgetSessionId"] = widget.widgetContent.data?.get("widgetSessionId")
        data["owner"] = widget.widgetContent.data?.get("owner")
        data["ownerName"] = widget.widgetContent.data?.get("ownerName")
        data["members"] = widget.widgetContent.data?.get("members")

        // If the stored list is missing or not an ArrayList, an empty list is used, and the
        // written state then holds only this user.
        val list = widget.widgetContent.data?.get("joinedMembers") as? ArrayList<String> ?: ArrayList()
        CollectionExtensionsKt.addUnique(list, session.myUserId)

        data["joinedMembers"] = list

        content["data"] = data

        // false: the activity stays open after the state event is sent.
        sendWidgetState(false, content)

        val message =
            getString(
                R.string.finovideochat_sb_joined_group_conference,
                RoomHelper.getMemberName(session.myUserId, room?.state)
            )

        chatHelper?.sendNotice(message)
    }

    /**
     * Publishes this user's departure. When the owner leaves, the widget data is set to null and a
     * "finished" notice is posted. Anyone else is removed from joinedMembers and an "exited"
     * notice is posted.
     */
    @SuppressLint("CheckResult")
    private fun exitCall() {
        val content = HashMap<String, Any?>()

        content["url"] = widget.widgetContent.url
        content["type"] = "jitsi"
        content["timeStamp"] = System.currentTimeMillis()

        val owner = widget.widgetContent.data?.get("owner") as String
        val session = ServiceLocator.getInstance().getSessionManager().getCurrentSession()!!

        if (owner == session.myUserId) {
            content["data"] = null
            val message =
                getString(
                    R.string.finovideochat_sb_finish_group_conference,
                    RoomHelper.getMemberName(session.myUserId, room?.state)
                )

            chatHelper?.sendNotice(message)
        } else {
            val data = HashMap<String, Any?>()
            data["isCreate"] = false
            data["isVideo"] = widget.widgetContent.data?.get("isVideo")
            data["widgetSessionId"] = widget.widgetContent.data?.get("widgetSessionId")
            data["owner"] = widget.widgetContent.data?.get("owner")
            data["ownerName"] = widget.widgetContent.data?.get("ownerName")
            data["members"] = widget.widgetContent.data?.get("members")

            val list = widget.widgetContent.data?.get("joinedMembers") as? ArrayList<String> ?: ArrayList()
            list.remove(session.myUserId)
            data["joinedMembers"] = list

            content["data"] = data

            val message =
                getString(
                    R.string.finovideochat_sb_exited_group_conference,
                    RoomHelper.getMemberName(session.myUserId, room?.state)
                )

            chatHelper?.sendNotice(message)
        }

        // true: every callback of the request finishes the activity.
        sendWidgetState(true, content)

        // Also finishes after 300 ms, so the activity closes even if the state request has not
        // answered yet.
        Single.timer(300L, TimeUnit.MILLISECONDS)
            .subscribe({
                finish()
            }, {
                Log.e(TAG, "Delay finish : ${it.localizedMessage}")
            })
    }

    /**
     * Observed on the main thread because the handler shows a toast before finishing.
     */
    private fun startConnectTimeout() {
        connectTimeoutDisposable = Single.timer(10L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                toast(R.string.fc_connect_timeout)
                finish()
            }, {
                Log.e(TAG, "connectTimeOutDisposable : ${it.localizedMessage}")
            })
    }

    private fun cancelConnectTimeout() {
        connectTimeoutDisposable?.dispose()
        // Cleared after disposing, so the second call from onDestroy after a join does nothing.
        connectTimeoutDisposable = null
    }

    /**
     * Sends the content as an "m.modular.video" state event whose state key is the widget id. On
     * success and on each error path, the activity finishes when finishAfter is true. Errors also
     * show their localized message when there is one.
     */
    private fun sendWidgetState(finishAfter: Boolean, content: HashMap<String, Any?>) {
        val session = ServiceLocator.getInstance().getSessionManager().getCurrentSession()!!

        session.roomsApiClient.sendStateEvent(room?.roomId, "m.modular.video", widget.widgetId, content, object :
            ApiCallback<Void> {
            override fun onSuccess(info: Void?) {
                Log.i(TAG, "session.getRoomsApiClient().sendStateEvent -> onSuccess :${widget.widgetEvent.eventId}")
                if (finishAfter) {
                    finish()
                }
            }

            override fun onMatrixError(e: MatrixError?) {
                Log.e(TAG, "session.getRoomsApiClient().sendStateEvent -> onMatrixError  $e")
                e?.localizedMessage.let {
                    if (it != null) {
                        toast(it)
                    }
                }
                if (finishAfter) {
                    finish()
                }
            }

            override fun onNetworkError(e: Exception?) {
                Log.e(TAG, "session.getRoomsApiClient().sendStateEvent -> onNetworkError  $e")
                e?.localizedMessage.let {
                    if (it != null) {
                        toast(it)
                    }
                }
                if (finishAfter) {
                    finish()
                }
            }

            override fun onUnexpectedError(e: Exception?) {
                Log.e(TAG, "session.getRoomsApiClient().sendStateEvent -> onUnexpectedError  $e")
                e?.localizedMessage.let {
                    if (it != null) {
                        toast(it)
                    }
                }
                if (finishAfter) {
                    finish()
                }
            }
        })
    }

    /**
     * Permissions are gathered in checkPermissions before the conference loads, so SDK requests
     * are not handled here.
     */
    override fun requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // Intentionally left empty.
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Results are passed both to the React layer behind the Jitsi view and to the
        // floating-window manager.
        ReactActivityLifecycleCallbacks.onActivityResult(this, requestCode, resultCode, data)
        CallFloatingManager.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Keeps the activity and the call alive in the background. onStop then shows the floating
     * window.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    /**
     * The view is detached from its parent before dispose, then call state, listener, floating
     * window and timer are cleared before the React host is told to destroy.
     */
    override fun onDestroy() {
        super.onDestroy()

        val parent = jitsiMeetView?.parent

        if (parent != null) {
            (parent as? ViewGroup)?.removeView(jitsiMeetView)
        }
        jitsiMeetView?.dispose()
        jitsiMeetView = null

        CallManager.setJitsiCallState(JitsiCallState.NONE)

        // Removing the listener stops WidgetManager from calling back into a destroyed activity.
        WidgetManager.removeListener(widgetListener)

        CallFloatingManager.dismissFloating()

        cancelConnectTimeout()

        ReactActivityLifecycleCallbacks.onHostDestroy(this)
    }

    /**
     * A VIEW intent with a URI is first offered to the open Jitsi views. It goes to the React
     * callbacks only when the intent has another action, has no URI, or no view loaded the URI.
     */
    public override fun onNewIntent(intent: Intent) {
        val action = intent.action
        val uri = intent.data
        if (Intent.ACTION_VIEW != action
            || uri == null
            || !JitsiMeetView.loadURLStringInViews(uri.toString())
        ) {
            ReactActivityLifecycleCallbacks.onNewIntent(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // The React host is kept in step with the activity's pause and resume.
        ReactActivityLifecycleCallbacks.onHostPause(this)
    }

    override fun onResume() {
        super.onResume()
        ReactActivityLifecycleCallbacks.onHostResume(this)
    }

    override fun onStart() {
        super.onStart()
        // Hides the floating window while the full call screen is visible.
        CallFloatingManager.hideFloatingWindow(JitsiCall(widget))
    }

    override fun onStop() {
        super.onStop()
        CallFloatingManager.showFloatingWindow(this, JitsiCall(widget))
    }

    /**
     * Leaving with the home button switches the call to picture-in-picture. The null check covers
     * an activity that finished before initViews ran.
     */
    override fun onUserLeaveHint() {
        if (null != jitsiMeetView) {
            jitsiMeetView!!.enterPictureInPicture()
        }
    }
}
