/*
 * Shows the incoming Jitsi conference call screen for a widget passed in the intent, setting the
 * call state to RINGING as it starts. onCreate checks that the widget is active, that its room is
 * found and that it is still the room's active widget, and closes early if any check fails. Only
 * after these checks does it build the message sender, set up the views, and register the widget
 * listener and the RxBus subscription. The screen closes on refusal, on answering, on a widget
 * update marking it inactive, or on a finish event. Every one of these paths except answering
 * resets the call state to NONE.
 */
package com.syvonix.finovideochat.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.message.MessageSender
import com.syvonix.finochat.repository.widgets.Widget
import com.syvonix.finochat.repository.widgets.WidgetManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.model.FinishJitSiIncomingCallActivityEvent
import com.syvonix.finovideochat.model.JitsiCallState
import com.syvonix.finovideochat.widget.manager.CallManager
import com.syvonix.finovideochat.widget.manager.CallSoundPlayer
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.util.Log

class JitsiIncomingCallActivity : BaseActivity() {

    private lateinit var widget: Widget
    private var room: Room? = null
    private var messageSender: MessageSender? = null

    /**
     * Error handler for the finish-event subscription; it only logs, and in RxJava an error
     * terminates the subscription, so later finish events are no longer received.
     */
    private object ErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            logError(t)
        }

        private fun logError(e: Throwable) {
            Log.e("video", "observe FinishJitSiIncomingCallActivityEvent : ${e.localizedMessage}")
        }
    }

    /**
     * Lets through only FinishJitSiIncomingCallActivityEvent items, which is why the cast that
     * follows cannot fail.
     */
    private object FinishEventFilter : Predicate<Any> {

        override fun test(it: Any): Boolean {
            return it is FinishJitSiIncomingCallActivityEvent
        }
    }

    private val widgetListener = object : WidgetManager.WidgetUpdateListener {

        override fun onWidgetUpdate(updatedWidget: Widget?) {
            // Only updates for the widget this screen rings for are handled. An inactive one ends
            // the call, and an active one replaces the stored widget so answerCall opens the
            // newest data.
            if (updatedWidget?.getWidgetId() == widget.getWidgetId()) {
                if (updatedWidget?.isActive() == false) {
                    Log.d("JitsiIncomingCall", "## onWidgetUpdateListener() widget is not active")
                    endCall(true)
                } else {
                    widget = updatedWidget!!
                }
            }
        }
    }

    private fun setupViews() {
        // The owner's avatar and name come from the widget content's data map; missing or
        // non-String entries are skipped and the layout keeps its defaults.
        widget.getWidgetContent()?.data?.let {
            (it["owner"] as? String)?.let { ownerId ->
                ImageLoaders.userAvatarLoader()
                    .loadUser(this, ownerId, findViewById<ImageView>(R.id.ivAvatar), true)
            }
            (it["ownerName"] as? String)?.let { ownerName ->
                findViewById<TextView>(R.id.tvCalleeName).text = ownerName
            }
        }
        findViewById<RelativeLayout>(R.id.rlRefuse).setOnClickListener { sendRefusal() }
        findViewById<RelativeLayout>(R.id.rlAnswer).setOnClickListener {
            // Disabled before answering so a second tap cannot open the call activity twice.
            findViewById<RelativeLayout>(R.id.rlAnswer).isEnabled = false
            answerCall()
        }
    }

    /**
     * clearState is false only when answering, leaving the call state as it is for the opened
     * call; finish() then leads to onDestroy, which stops the ringing.
     */
    private fun endCall(clearState: Boolean) {
        if (clearState) {
            CallManager.instance.setJitsiCallState(JitsiCallState.NONE)
        }
        finish()
    }

    @SuppressLint("CheckResult")
    private fun subscribeFinishEvents() {
        RxBus.instance
            .bus
            .filter(FinishEventFilter)
            .cast(FinishJitSiIncomingCallActivityEvent::class.java)
            .bindToLifecycle(this)
            .subscribe(object : Consumer<FinishJitSiIncomingCallActivityEvent> {

                override fun accept(event: FinishJitSiIncomingCallActivityEvent) {
                    // When checkRoom is true, events for other rooms are ignored; when it is false
                    // or null, any finish event closes this screen.
                    if (event.checkRoom == true) {
                        if (event.roomId != room?.getRoomId()) {
                            return
                        }
                    }
                    endCall(true)
                }
            }, ErrorLogger)
    }

    private fun sendRefusal() {
        messageSender?.let {
            val tips = getString(
                R.string.finovideochat_sb_refused_to_join_conference,
                RoomHelper.getMemberName(ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.getMyUserId(), room?.getState())
            )
            it.sendNotice(tips)
        }
        endCall(true)
    }

    private fun answerCall() {
        CallManager.instance.openJitsiCallActivity(widget)
        endCall(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jitsi_incoming_call)
        // RINGING is set before any check, so every early exit below calls endCall(true) to put
        // the state back to NONE.
        CallManager.instance.setJitsiCallState(JitsiCallState.RINGING)
        // The "widgetId" extra holds a whole serialized Widget, not an ID; the cast throws if the
        // extra is missing.
        widget = intent.getSerializableExtra("widgetId") as Widget
        if (widget?.isActive() != true) {
            Log.d("JitsiIncomingCall", "## onCreate() widget is not active")
            endCall(true)
            return
        }
        room = ServiceLocator.getInstance().sessionManager.getCurrentSession()?.getDataHandler()?.getRoom(widget.getRoomId())
        if (room == null) {
            Log.e("JitsiIncomingCall", "## onCreate() : undefined room ${widget.getRoomId()}")
            endCall(true)
            return
        }
        // Rejects a widget that is no longer the room's active widget for the current session.
        if (WidgetManager.getInstance().getActiveWidget(ServiceLocator.getInstance().sessionManager.getCurrentSession(), room)?.getWidgetId() != widget.getWidgetId()) {
            Log.e("JitsiIncomingCall", "## onCreate() : widget is not valid")
            endCall(true)
            return
        }
        messageSender = MessageSender(ServiceLocator.getInstance().sessionManager.getCurrentSession()!!, room!!)
        setupViews()
        // The listener is added only once all checks pass; onDestroy removes it, and
        // bindToLifecycle disposes the bus subscription when the activity's lifecycle ends.
        WidgetManager.addListener(widgetListener)
        subscribeFinishEvents()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including early exits from onCreate, so ringing stops even if the
        // call screen never fully showed.
        CallSoundPlayer.stopRinging(this)
        WidgetManager.removeListener(widgetListener)
    }

    override fun onBackPressed() {
        // Back is ignored while the incoming call screen is shown.
    }

    companion object {
    }
}
