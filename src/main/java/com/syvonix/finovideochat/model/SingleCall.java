/*
 * Call model in single mode that wraps an IMXCall, which may be null. Elapsed time, state and info
 * are read from that call, and isValid compares its id with CallManager's active single call.
 * addCallListener and removeCallListener attach and detach one listener built in the constructor.
 * That listener forwards each state change to the onStateChange callback, which callers can set or
 * replace at any time.
 */
package com.syvonix.finovideochat.model;

import android.text.TextUtils;

import com.syvonix.finovideochat.widget.manager.CallManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;
import org.gallarel.androidsdk.call.IMXCallListener;
import org.gallarel.androidsdk.call.MXCallListener;

public final class SingleCall extends FinCall {
    /**
     * The listener reads this field at every state change rather than capturing it, so a callback
     * set after addCallListener still takes effect. A null value means changes are dropped.
     */
    @Nullable
    private Function1<? super String, Unit> onStateChange;
    /**
     * This listener is created once per instance, so add and remove always pass the same object to
     * the call, and removal can match it.
     */
    private final IMXCallListener callListener;

    @Nullable
    public final IMXCall getCall() {
        return this.call;
    }

    @Nullable
    public Long getCallElapsedTime() {
        // With no wrapped call this returns null rather than a number, and getCallState below does
        // the same.
        return this.call != null?Long.valueOf(this.call.getCallElapsedTime()):(Long)null;
    }

    @Nullable
    public String getCallState() {
        return this.call != null?this.call.getCallState():null;
    }

    @Nullable
    public final Function1<String, Unit> getOnStateChange() {
        return (Function1<String, Unit>) this.onStateChange;
    }

    public final void setOnStateChange(@Nullable Function1<? super String, Unit> func) {
        this.onStateChange = func;
    }

    public void startCallActivity() {
        CallManager.INSTANCE.startSingleCallActivity(this.call, true);
    }

    public boolean isValid() {
        // Returns true only when a single call is active and its id equals this call's id. No
        // active call or differing ids give false. Two null ids count as equal under
        // TextUtils.equals.
        if(CallManager.INSTANCE.hasActiveSingleCall()) {
            IMXCall runningCall = CallManager.INSTANCE.getActiveSingleCall();
            String runningCallId = runningCall != null?runningCall.getCallId():null;
            IMXCall ownCall = this.call;
            if(TextUtils.equals(runningCallId, ownCall != null?ownCall.getCallId():null)) {
                return true;
            }
        }

        return false;
    }

    public void addCallListener() {
        // Without a wrapped call there is nothing to attach to, so both listener methods do
        // nothing.
        if(this.call != null) {
            IMXCall activeCall = this.call;
            IMXCallListener listener = this.callListener;
            activeCall.addListener(listener);
        }

    }

    public void removeCallListener() {
        if(this.call != null) {
            IMXCall activeCall = this.call;
            IMXCallListener listener = this.callListener;
            activeCall.removeListener(listener);
        }

    }

    @Nullable
    public String info() {
        StringBuilder builder = new StringBuilder();
        String mode = this.getMode$finovideochat_release();
        // This yields "single & " followed by the call id, or the text null when no call is held.
        return builder.append(mode).append(" & ").append(this.call != null?this.call.getCallId():null).toString();
    }

    public SingleCall(@Nullable IMXCall call) {
        super("single");
        this.call = call;
        // Only onStateDidChange is overridden here, so the listener reacts to state changes and
        // nothing else.
        this.callListener = (IMXCallListener)(new MXCallListener() {
            public void onStateDidChange(@NotNull String state) {
                Function1<String, Unit> stateChange = SingleCall.this.getOnStateChange();
                if(stateChange != null) {
                    stateChange.invoke(state);
                }

            }
        });
    }

    @Nullable
    private final IMXCall call;
}
