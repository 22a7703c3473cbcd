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

    /** Cancels the active call when it belongs to the given room (a member leaving that room). */
    default void cancelCallsInRoom(@Nullable String roomId) {
        IMXCall call = getActiveCall();
        if (call != null && call.getRoom() != null && android.text.TextUtils.equals(roomId, call.getRoom().getRoomId())) {
            cancelCall(call.getCallId());
        }
    }

    /**
     * A member was kicked from a room: when the active call of that room has no one else left
     * but this user (two joined members before the kick), the call ends.
     */
    default void notifyMemberKicked(@Nullable String roomId, @Nullable String userId) {
        IMXCall call = getActiveCall();
        if (call != null && call.getRoom() != null && android.text.TextUtils.equals(roomId, call.getRoom().getRoomId())
                && call.getRoom().getJoinedMembers().size() <= 2) {
            cancelCall(call.getCallId());
        }
    }
}
