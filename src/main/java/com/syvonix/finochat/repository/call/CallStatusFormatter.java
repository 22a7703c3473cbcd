/*
 * Builds the status line shown for a call. getCallStatusText maps the call's state string to an
 * index from 0 to 10, then groups the indices. Setup states show an incoming voice or video label
 * for incoming calls and "connecting" otherwise. Negotiation states always show "connecting", and
 * ringing shows the incoming label or a ring label. A connected call shows its elapsed time
 * through formatDuration, and an ended call shows the ended label. A null call, or a state not
 * listed, gives null.
 */
package com.syvonix.finochat.repository.call;

import android.content.Context;

import com.syvonix.finochat.sdkcommon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.gallarel.androidsdk.call.IMXCall;

public class CallStatusFormatter {
    /**
     * Created on first use and shared by every caller. Both are set to UTC, so a Date that counts
     * from the epoch prints as elapsed time, not as the local clock time.
     */
    private static SimpleDateFormat longFormat = null;
    private static SimpleDateFormat shortFormat = null;

    /**
     * duration is in seconds and becomes milliseconds since the epoch. Under one hour the result
     * is mm:ss, for example 75 gives "01:15"; from 3600 on it is HH:mm:ss, for example 3725 gives
     * "01:02:05".
     */
    public static String formatDuration(long duration) {
        // Both formatters are created together, so checking longFormat alone tells whether
        // shortFormat exists too.
        if (null == longFormat) {
            longFormat = new SimpleDateFormat("HH:mm:ss");
            longFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            shortFormat = new SimpleDateFormat("mm:ss");
            shortFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return duration < 3600L?shortFormat.format(new Date(duration * 1000L)):longFormat.format(new Date(1000L * duration));
    }


    public static String getCallStatusText(Context context, IMXCall call) {
        if (null != call) {
            String text = null;
            String callState = call.getCallState();
            // -1 matches no case in the second switch, so an unknown state leaves text null.
            int stateIndex = -1;
            switch(callState) {
                case IMXCall.CALL_STATE_WAIT_LOCAL_MEDIA:
                    stateIndex = 3;
                    break;
                case IMXCall.CALL_STATE_WAIT_CREATE_OFFER:
                    stateIndex = 7;
                    break;
                case IMXCall.CALL_STATE_CREATE_ANSWER:
                    stateIndex = 6;
                    break;
                case IMXCall.CALL_STATE_INVITE_SENT:
                    stateIndex = 4;
                    break;
                case IMXCall.CALL_STATE_CONNECTING:
                    stateIndex = 5;
                    break;
                case IMXCall.CALL_STATE_ENDED:
                    stateIndex = 10;
                    break;
                case IMXCall.CALL_STATE_READY:
                    stateIndex = 2;
                    break;
                case IMXCall.CALL_STATE_CREATING_CALL_VIEW:
                    stateIndex = 1;
                    break;
                case IMXCall.CALL_STATE_CREATED:
                    stateIndex = 0;
                    break;
                case IMXCall.CALL_STATE_CONNECTED:
                    stateIndex = 9;
                    break;
                case IMXCall.CALL_STATE_RINGING:
                    stateIndex = 8;
                    break;
                default:
                    break;
            }

            switch(stateIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // For an incoming call in an early state, the user sees which kind of call is
                    // arriving; the caller's side already shows "connecting".
                    if (call.isIncoming()) {
                        if (call.isVideo()) {
                            text = context.getResources().getString(R.string.incoming_video_call);
                        } else {
                            text = context.getResources().getString(R.string.incoming_voice_call);
                        }
                    } else {
                        text = context.getResources().getString(R.string.call_connecting);
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    text = context.getResources().getString(R.string.call_connecting);
                    break;
                // Ringing: the callee sees the incoming label, and the caller sees the ring label.
                case 8:
                    if (call.isIncoming()) {
                        if (call.isVideo()) {
                            text = context.getResources().getString(R.string.incoming_video_call);
                        } else {
                            text = context.getResources().getString(R.string.incoming_voice_call);
                        }
                    } else {
                        text = context.getResources().getString(R.string.call_ring);
                    }
                    break;
                case 9:
                    // formatDuration treats this value as seconds. A negative value shows the
                    // connected label instead of a clock, so for example -1 gives the
                    // call_connected string.
                    long duration = call.getCallElapsedTime();
                    if (duration < 0L) {
                        text = context.getResources().getString(R.string.call_connected);
                    } else {
                        text = formatDuration(duration);
                    }
                    break;
                case 10:
                    text = context.getResources().getString(R.string.call_ended);
            }

            return text;
        } else {
            return null;
        }
    }
}
