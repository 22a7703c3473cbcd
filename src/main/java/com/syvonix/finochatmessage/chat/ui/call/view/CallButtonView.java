/*
 * Shows a bar with the title and status text of the calls manager's active call, and refreshes
 * that text once a second while a call is held. refresh() reads the active call from the
 * ServiceLocator's calls manager, moves the shared callListener from the old call to the new one,
 * shows or hides the view and starts the update loop. The listener posts refresh() back to the
 * main-thread handler on any state change or call end, so the view follows the call with no
 * outside calls. The update loop stops by itself once call becomes null. openCallMenu() does not
 * depend on the call state and only publishes a StartIpCallEvent on the RxBus.
 */
package com.syvonix.finochatmessage.chat.ui.call.view;

import android.content.Context;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.repository.call.CallStatusFormatter;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.event.RxBus;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.action.StartIpCallEvent;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.ArrayList;
import java.util.Collection;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.call.IMXCall;
import org.gallarel.androidsdk.call.IMXCallListener;
import org.gallarel.androidsdk.call.MXCallListener;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.RoomMember;

public class CallButtonView extends RelativeLayout {

    /**
     * The call currently shown, which also carries callListener; it is null when no call is
     * active, and that ends the update loop.
     */
    private IMXCall call;
    private TextView titleText;
    private TextView statusText;
    /**
     * Main-looper handler, so refreshes posted from call callbacks and the periodic updates run on
     * the UI thread.
     */
    private Handler handler;
    /**
     * When true, updateTitle leaves the active-call suffix off the title.
     */
    private boolean hideActiveTag;

    /**
     * Names a call's room. For exactly two joined members it returns the other member's name from
     * the room state, otherwise the room display name from RoomHelper. Example: members [me, bob]
     * give bob's member name, and three members fall back to the room name. Returns null if any
     * argument is null.
     */
    public static String getCallDisplayName(Context context, MXSession session, Room room) {
        if (context == null || session == null || room == null) {
            return null;
        }
        Collection<RoomMember> members = room.getJoinedMembers();
        if (2 == members.size()) {
            // Copied to a list only so the two members can be indexed; the collection's order
            // decides which one is compared with our own user id.
            ArrayList<RoomMember> memberList = new ArrayList<>(members);
            String roomName;
            if (TextUtils.equals(memberList.get(0).getUserId(), session.getMyUserId())) {
                roomName = room.getState().getMemberName(memberList.get(1).getUserId());
            } else {
                roomName = room.getState().getMemberName(memberList.get(0).getUserId());
            }
            return roomName;
        } else {
            return RoomHelper.getRoomDisplayName(context, session, room);
        }
    }

    // listener registered on the current call
    private IMXCallListener callListener;

    /**
     * Each run refreshes the title and status and schedules itself again 1000 ms later. The null
     * check sits inside the posted runnable, so clearing call stops the chain at the next tick.
     */
    private void startUpdates() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != call) {
                    updateTitle();
                    updateStatus();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            startUpdates();
                        }
                    }, 1000);
                }
            }
        });
    }

    private void updateTitle() {
        if (null != call) {
            titleText.setVisibility(VISIBLE);

            String name = null;
            Room room = call.getRoom();
            if (null != room) {
                name = getCallDisplayName(getContext(), call.getSession(), room);
            } else {
                // Without a room, the raw call id serves as the title.
                name = call.getCallId();
            }

            // Tag the call as being active
            if (TextUtils.equals(call.getCallState(), IMXCall.CALL_STATE_CONNECTED) && !hideActiveTag) {
                // The suffix is added only once the call is connected, e.g. "Bob" becomes "Bob - "
                // followed by the active_call string.
                name += " - " + getResources().getString(R.string.active_call);
            }

            titleText.setText(name);
        } else {
            titleText.setVisibility(GONE);
        }
    }

    private void updateStatus() {
        String status = CallStatusFormatter.getCallStatusText(getContext(), call);
        statusText.setText(status);
        // Null or empty status text hides the line instead of leaving a blank row.
        statusText.setVisibility(TextUtils.isEmpty(status) ? GONE : VISIBLE);
    }

    /**
     * Refreshes the view with the active call.
     */
    public void refresh() {
        // A missing calls manager is treated the same as having no active call.
        IMXCall activeCall = null;
        ICallsManager callsManager = ServiceLocator.getInstance().getCallsManager();
        if (callsManager != null) {
            activeCall = callsManager.getActiveCall();
        }

        if (null == activeCall) {
            if (null != call) {
                // The listener is removed before the reference is dropped, so the ended call no
                // longer posts refreshes to this view.
                call.removeListener(callListener);
            }

            call = null;
            setVisibility(GONE);
        } else {
            // Reference comparison: the listener moves only when a different call object becomes
            // active, so one call never gets callListener twice.
            if (call != activeCall) {
                if (null != call) {
                    call.removeListener(callListener);
                }

                call = activeCall;
                call.addListener(callListener);

                setVisibility(VISIBLE);
            }

            // Runs for a new call and an unchanged one alike, keeping the title and status current
            // after each state change.
            startUpdates();
        }
    }

    public void onAttached() {
        // Syncs the view with whatever call is active at the moment the host shows it.
        refresh();
    }

    public CallButtonView(Context context) {
        this(context, null);
    }

    public CallButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(context);
        statusText = new TextView(context);
        texts.addView(titleText);
        texts.addView(statusText);
        addView(texts);
        // Any change of the call's state or its end refreshes the button from the active call.
        callListener = new MXCallListener() {
            @Override
            public void onStateDidChange(String state) {
                handler.post(CallButtonView.this::refresh);
            }

            @Override
            public void onCallEnd(int aReasonId) {
                handler.post(CallButtonView.this::refresh);
            }
        };
        // Stays hidden until refresh() finds an active call.
        setVisibility(GONE);
    }

    /**
     * Offers a voice or a video call; the choice goes out as a StartIpCallEvent, which the room's
     * call controller turns into a call.
     */
    public void openCallMenu() {
        // Item index 0 is voice and index 1 is video, so the event's flag is true only for the
        // video choice.
        new AlertDialog.Builder(getContext())
                .setItems(new CharSequence[]{getResources().getString(R.string.fc_voice_call_chat2),
                        getResources().getString(R.string.fc_video_call_chat2)},
                        (dialog, which) -> RxBus.instance.post(new StartIpCallEvent(which == 1)))
                .show();
    }
}
