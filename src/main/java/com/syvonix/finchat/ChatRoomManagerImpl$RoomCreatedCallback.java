package com.syvonix.finchat;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

/**
 * Forwards every error to the caller's callback and turns a successful creation into the member
 * invitations.
 */
public final class ChatRoomManagerImpl$RoomCreatedCallback implements ApiCallback {
    final List members;
    final ApiCallback callback;

    ChatRoomManagerImpl$RoomCreatedCallback(List members, ApiCallback callback) {
        this.members = members;
        this.callback = callback;
    }

    @Override
    public void onMatrixError(@Nullable MatrixError e) {
        this.callback.onMatrixError(e);
    }

    @Override
    public void onNetworkError(@Nullable Exception e) {
        this.callback.onNetworkError(e);
    }

    @Override
    public void onSuccess(Object result) {
        // The creation result is the new room id.
        this.inviteMembers((String) result);
    }

    @Override
    public void onUnexpectedError(@Nullable Exception e) {
        this.callback.onUnexpectedError(e);
    }

    public void inviteMembers(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }

        // If the room is not yet known locally, nothing is invited and the caller's callback is
        // never called.
        Room room = session.getDataHandler().getRoom(roomId);
        if (room != null) {
            // History is limited to joined members; the result of this request is ignored.
            room.updateHistoryVisibility("joined", (ApiCallback) null);
            room.invite(members, (ApiCallback)(new ApiCallback() {
                public void onInvited(@Nullable Void result) {
                    // Success is reported with the room id only after the invite request succeeds.
                    callback.onSuccess(roomId);
                }

                @Override
                public void onMatrixError(@Nullable MatrixError e) {
                    callback.onMatrixError(e);
                }

                @Override
                public void onNetworkError(@Nullable Exception e) {
                    callback.onNetworkError(e);
                }

                @Override
                public void onSuccess(Object result) {
                    this.onInvited((Void)result);
                }

                @Override
                public void onUnexpectedError(@Nullable Exception e) {
                    callback.onUnexpectedError(e);
                }
            }));
            // Sent right after invite is requested, without waiting for its result.
            room.sendReadReceipt();
        }

    }
}
