/*
 * Floating audio call bubble, 68 by 68 dp, with a status label for the call bound in the
 * FloatingLayout base. For a SingleCall, bindCall shows waiting text and installs a state callback
 * that picks a label for each call state on the UI thread. It then starts a main-looper handler
 * loop that rewrites the elapsed time once a second while the call is connected. Any other call
 * gets fixed group meeting text and no loop. reset detaches the listener and stops the loop for a
 * single call.
 */
package com.syvonix.finovideochat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.repository.call.CallStatusFormatter;
import com.syvonix.finovideochat.R;
import com.syvonix.finovideochat.model.IFinCall;
import com.syvonix.finovideochat.model.SingleCall;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;

public final class CallFloatingAudioLayout extends FloatingLayout {

    /**
     * Main-looper handler that drives the refresh loop with message code 1. Every method that uses
     * it checks it for null first.
     */
    @Nullable
    private Handler handler;
    /**
     * Lazy map from view id to the view found for it, filled by findCachedView.
     */
    private HashMap viewCache9;
    public static final CallFloatingAudioLayout.Companion Companion = new CallFloatingAudioLayout.Companion();

    @Nullable
    private final String formatElapsedTime(Context context) {
        IFinCall call = this.getCall$finovideochat_release();
        Long elapsedTime;
        if(call != null) {
            elapsedTime = call.getCallElapsedTime();
        } else {
            elapsedTime = null;
        }

        // The result is null when no call is bound or it reports no elapsed time. A negative value
        // such as -1 shows the call_connected string resource, and zero or more is formatted by
        // CallStatusFormatter.formatDuration.
        return elapsedTime != null
                ? elapsedTime.longValue() < 0L
                ? context.getResources().getString(R.string.call_connected)
                : CallStatusFormatter.formatDuration(elapsedTime.longValue())
                : null;
    }

    /**
     * Sends message 1 only when none is queued, including a pending one-second tick, so repeated
     * calls do not queue a second loop. It then attaches the bound call's listener.
     */
    private final void subscribeTouches() {
        Handler refreshHandler = this.handler;
        if(refreshHandler != null && !refreshHandler.hasMessages(1)) {
            refreshHandler = this.handler;
            if(refreshHandler != null) {
                refreshHandler.sendEmptyMessage(1);
            }
        }

        IFinCall call = this.getCall$finovideochat_release();
        if(call != null) {
            call.addCallListener();
        }

    }

    /**
     * Removing the queued message 1 ends the loop, since each tick is what schedules the next one.
     * It then detaches the bound call's listener.
     */
    private final void stopUpdates() {
        Handler refreshHandler = this.handler;
        if(refreshHandler != null && refreshHandler.hasMessages(1)) {
            refreshHandler = this.handler;
            if(refreshHandler != null) {
                refreshHandler.removeMessages(1);
            }
        }

        IFinCall call = this.getCall$finovideochat_release();
        if(call != null) {
            call.removeCallListener();
        }

    }

    /**
     * findViewById runs only on a cache miss, and its result is stored even when it is null. A
     * stored null is returned by get as null, so that id is looked up again on every later call.
     */
    public View findCachedView(int id){
        if(this.viewCache9 == null){
            this.viewCache9 = new HashMap();
        }
        View view = (View)this.viewCache9.get(id);
        if(view == null){
            view = this.findViewById(id);
            this.viewCache9.put(id,view);
        }

        return view;
    }

    @Override
    public void reset() {
        super.reset();
        // After the base reset, only a bound SingleCall needs cleanup, because no other call
        // starts a loop or a listener here.
        if(this.getCall$finovideochat_release() instanceof SingleCall) {
            IFinCall call = this.getCall$finovideochat_release();
            if(call != null) {
                call.removeCallListener();
            }

            this.stopUpdates();
        }

    }

    @Override
    public void bindCall(@Nullable IFinCall call) {
        super.bindCall(call);
        // Only a SingleCall gets live state text. Anything else, including a null call, fails
        // instanceof and goes to the branch with fixed group text.
        if(this.getCall$finovideochat_release() instanceof SingleCall) {
            TextView stateView = (TextView)this.findCachedView(R.id.call_floating_call_state);
            // This label stays until the first state change arrives through the callback below.
            String waitingText = "等待中";
            if(stateView != null) {
                stateView.setText(waitingText);
            }

            IFinCall currentCall = this.getCall$finovideochat_release();
            if(currentCall != null) {
                currentCall.addCallListener();
            }

            IFinCall candidate = this.getCall$finovideochat_release();
            if(!(candidate instanceof SingleCall)) {
                candidate = null;
            }

            SingleCall singleCall = (SingleCall)candidate;
            if(singleCall != null) {
                // The callback passes each label update to anko's runOnUiThread, so the TextView
                // changes on the UI thread whichever thread reports the state.
                singleCall.setOnStateChange(new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(@NotNull final String state) {
                        Context context = CallFloatingAudioLayout.this.getContext();
                        AsyncKt.runOnUiThread(context, new Function1<Context, Unit>() {
                            @Override
                            public Unit invoke(@NotNull Context $receiver) {
                                TextView label;
                                // Any state text that matches none of the case labels falls to
                                // the waiting text.
                                switch(state) {
                                    case IMXCall.CALL_STATE_CONNECTING:
                                        label = (TextView)CallFloatingAudioLayout.this.findCachedView(R.id.call_floating_call_state);
                                        if(label != null) {
                                            label.setText("连接中");
                                        }
                                        break;
                                    case IMXCall.CALL_STATE_ENDED:
                                        label = (TextView)CallFloatingAudioLayout.this.findCachedView(R.id.call_floating_call_state);
                                        if(label != null) {
                                            label.setText("结束中");
                                        }
                                        break;
                                    // Reaching the connected state shows the elapsed time at once
                                    // instead of waiting up to a second for the next tick. An
                                    // elapsed value of -1 here shows the connected string.
                                    case IMXCall.CALL_STATE_CONNECTED:
                                        label = (TextView)CallFloatingAudioLayout.this.findCachedView(R.id.call_floating_call_state);
                                        if(label != null) {
                                            Context layoutContext = CallFloatingAudioLayout.this.getContext();
                                            String elapsed = CallFloatingAudioLayout.this.formatElapsedTime(layoutContext);
                                            label.setText(elapsed);
                                        }
                                        break;
                                    // Ready and ringing share the default branch, so they show the
                                    // same waiting text as the first label.
                                    case IMXCall.CALL_STATE_READY:
                                    case IMXCall.CALL_STATE_RINGING:
                                    default:
                                        label = (TextView)CallFloatingAudioLayout.this.findCachedView(R.id.call_floating_call_state);
                                        if(label != null) {
                                            label.setText("等待中");
                                        }
                                        break;
                                }
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                });
            }

            // The loop starts only after the state callback is in place.
            this.subscribeTouches();
        } else {
            TextView groupStateView = (TextView)this.findCachedView(R.id.call_floating_call_state);
            if(groupStateView != null) {
                groupStateView.setText("群聊会议中");
            }
        }

    }

    @Override
    public void initWindowParams() {
        super.initWindowParams();
        // Fixed square size of 68 dp, which DimensionsKt.dip converts to pixels for the screen
        // density.
        this.getMWindowParams().width = DimensionsKt.dip(this.getContext(), 68);
        this.getMWindowParams().height = DimensionsKt.dip(this.getContext(), 68);
    }

    public CallFloatingAudioLayout(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Each set bit of mask replaces an argument with its default: 2 gives a null attrs and 4
        // gives a zero defStyleAttr. Bit 1 is not checked.
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
    public CallFloatingAudioLayout(@NotNull Context context) {
        // Mask 6 sets bits 2 and 4, so this passes a null attrs and a defStyleAttr of 0.
        this(context, null, 0, 6, null);
    }

    public CallFloatingAudioLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 keeps the given attrs and sets defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }

    public CallFloatingAudioLayout(@NotNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.handler = (Handler)(new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NotNull Message msg) {
                super.handleMessage(msg);
                // Each tick rewrites the label only while the call reports the connected state,
                // but it always schedules the next tick 1000 ms later. The loop therefore runs
                // through every other state until stopUpdates removes the message.
                if(msg.what == 1) {
                    IFinCall call = CallFloatingAudioLayout.this.getCall$finovideochat_release();
                    String connectedState = IMXCall.CALL_STATE_CONNECTED;
                    String callState;
                    if(call != null) {
                        callState = call.getCallState();
                    } else {
                        callState = null;
                    }

                    if(TextUtils.equals(connectedState, callState)) {
                        TextView stateView = (TextView)CallFloatingAudioLayout.this.findCachedView(R.id.call_floating_call_state);
                        String elapsed = CallFloatingAudioLayout.this.formatElapsedTime(context);
                        stateView.setText(elapsed);
                    }

                    Handler refreshHandler = CallFloatingAudioLayout.this.handler;
                    if(refreshHandler != null) {
                        refreshHandler.sendEmptyMessageDelayed(1, 1000L);
                    }
                }

            }
        });
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
