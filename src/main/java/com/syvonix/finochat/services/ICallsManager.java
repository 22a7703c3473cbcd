package com.syvonix.finochat.services;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.repository.widgets.Widget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.call.IMXCall;

/**
 * Call control across sessions. EventStreamService attaches each session it registers and calls
 * endAllCalls when a catch-up finds no active call.
 */
public interface ICallsManager extends IProvider {

    void startCall(@Nullable String targetId, @Nullable String callType);

    void answerCall(@Nullable String targetId, @Nullable String callType);

    void endCall(@Nullable String targetId);

    void endAllCalls();

    boolean isCallInProgress();

    void dismissCall(@NotNull String callId);

    @Nullable
    IMXCall getActiveCall();

    boolean hasActiveCalls();

    void attachSession(@NotNull MXSession session);

    void detachSession(@NotNull MXSession session);

    void addWidget(@NotNull Widget widget);

    void removeWidget(@NotNull Widget widget);

}
