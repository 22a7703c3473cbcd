/*
 * Exposes the call features to other modules through the ICallsManager interface and is registered
 * under a router path so it can be looked up by that path. Every method forwards to the
 * CallManager singleton, except isFloatingWindowShowing, which asks CallFloatingManager. It keeps
 * no state of its own, so any instance behaves the same. Parameters marked non-null are checked
 * first, and a null throws before anything is forwarded.
 */
package com.syvonix.finovideochat.widget.manager;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.repository.widgets.Widget;
import com.syvonix.finochat.services.ICallsManager;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.call.IMXCall;

@Route(path = "/finovideochat/callsManager")
public final class CallsManagerImpl
implements ICallsManager {
    @Override
    public void release() {
        CallManager.INSTANCE.release();
    }

    @Override
    public void init(@Nullable Context context) {
    }

    @Override
    public void addWidget(@NotNull Widget widget2) {
        Intrinsics.checkParameterIsNotNull(widget2, "widget");
        CallManager.INSTANCE.addWidget(widget2);
    }

    @Override
    public void hangup(@NotNull String reason) {
        Intrinsics.checkParameterIsNotNull(reason, "reason");
        CallManager.INSTANCE.hangup(reason);
    }

    @Override
    public void startVoiceCall(@Nullable String roomId, @Nullable String userId) {
        CallManager.INSTANCE.startVoiceCall(roomId, userId);
    }

    @Override
    public void addSession(@NotNull MXSession mXSession) {
        Intrinsics.checkParameterIsNotNull(mXSession, "session");
        CallManager.INSTANCE.addSession(mXSession);
    }

    @Override
    public void removeWidget(@NotNull Widget widget2) {
        Intrinsics.checkParameterIsNotNull(widget2, "widget");
        CallManager.INSTANCE.removeWidget(widget2);
    }

    @Override
    public void cancelCall(@Nullable String callId) {
        CallManager.INSTANCE.cancelCall(callId);
    }

    @Override
    public void startVideoCall(@Nullable String roomId, @Nullable String userId) {
        CallManager.INSTANCE.startVideoCall(roomId, userId);
    }

    @Override
    public void removeSession(@NotNull MXSession mXSession) {
        Intrinsics.checkParameterIsNotNull(mXSession, "session");
        CallManager.INSTANCE.removeSession(mXSession);
    }

    @Override
    public boolean isInCall() {
        return CallManager.INSTANCE.isInCall();
    }

    @Override
    @Nullable
    public IMXCall getActiveCall() {
        return CallManager.INSTANCE.getActiveCall();
    }

    @Override
    public boolean isFloatingWindowShowing() {
        return CallFloatingManager.INSTANCE.isFloatingShowing();
    }
}
