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

    void addSession(@NotNull MXSession session);

    void removeSession(@NotNull MXSession session);

    void startVoiceCall(@Nullable String roomId, @Nullable String userId);

    void startVideoCall(@Nullable String roomId, @Nullable String userId);

    void hangup(@NotNull String reason);

    void cancelCall(@Nullable String callId);

    boolean isInCall();

    @Nullable
    IMXCall getActiveCall();

    boolean isFloatingWindowShowing();

    void addWidget(@NotNull Widget widget);

    void removeWidget(@NotNull Widget widget);

    void release();
}
