/*
 * Exposes chat-room operations over the current Matrix session, which it looks up from
 * ServiceLocator on every call. It can create a room and then invite members, build a
 * MessageSender for a room, load room summaries, and open a room from a push payload. It also
 * stores state the app supplies: a custom summary list, a flag for showing custom conversations at
 * the top, a summary listener and a room event handler. Apart from asking the badge manager to
 * refresh when the summaries change, it only stores and returns that state. Methods that need a
 * session throw NullPointerException when none is current.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;

import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.message.MessageSender;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.IChatRoomManager;
import com.syvonix.finochat.sdk.IChatUIManager;
import com.syvonix.finochat.sdk.RoomEventHandler;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.message.Message;

@Route(path = "/finchat/chatRoomManager")
public final class ChatRoomManagerImpl implements IChatRoomManager {
    /**
     * Only stored and returned here; this class never calls it.
     */
    @Nullable
    private RoomEventHandler roomEventHandler;
    private CustomSummaryListener customSummaryListener;
    private boolean showCustomConversationsAtTop;
    /**
     * The getter hands out this same list, so setCustomSummaries refills it in place rather than
     * replacing it.
     */
    private List<IChatRoomManager.CustomSummary> customSummaries = new ArrayList<>();

    @Override
    public void clearCustomSummaries() {
        this.customSummaries.clear();
        FinoChatClient chatClient = FinoChatClient.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(chatClient, "FinoChatClient.getInstance()");
        chatClient.getBadgeManager().refresh();
    }

    @Override
    public void createRoom(@NotNull String name, @NotNull List<String> members, @NotNull ApiCallback<String> callback) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(members, "members");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }

        // The chained callback forwards errors and, on success, goes on to invite the members.
        session.createRoom(name, (String)null, new RoomCreatedCallback(members, callback));
    }

    @Override
    @NotNull
    public List<IChatRoomManager.CustomSummary> getCustomSummaries() {
        return this.customSummaries;
    }

    @Override
    @Nullable
    public CustomSummaryListener getCustomSummaryListener() {
        return this.customSummaryListener;
    }

    @Override
    @NotNull
    public MessageSender getMessageSendService(@NotNull Room room) {
        Intrinsics.checkParameterIsNotNull(room, "room");
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }

        MessageSender.SendCallback callback = new MessageSendCallback();
        MessageSender messageSender = new MessageSender(session, room, callback);
        return messageSender;
    }

    @Override
    @Nullable
    public RoomEventHandler getRoomEventHandler() {
        return this.roomEventHandler;
    }

    @Override
    @NotNull
    public RoomSummaries getRoomSummary() {
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }

        RoomSummaries roomSummaries = RoomSummaryUtils.getRoomSections(session);
        Intrinsics.checkExpressionValueIsNotNull(roomSummaries, "RoomSummaryUtils.loadRoo\u2026mmaries(currentSession!!)");
        return roomSummaries;
    }

    @Override
    public boolean isShowCustomConversationsAtTop() {
        return this.showCustomConversationsAtTop;
    }

    @Override
    public void onPushNotification(@NotNull String notificationContent) {
        Intrinsics.checkParameterIsNotNull(notificationContent, "notificationContent");
        Gson gson = ChatHelper.getGson();
        JsonObject notification = gson.fromJson(notificationContent, JsonObject.class);
        JsonElement roomIdElement = notification.get("roomId");
        Intrinsics.checkExpressionValueIsNotNull(roomIdElement, "notification[\"roomId\"]");
        String roomId = roomIdElement.getAsString();
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        IChatUIManager chatUIManager = serviceFactory.getChatUIManager();
        ServiceLocator sessionFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(sessionFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = sessionFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        Context context = sessionManager.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "ServiceFactory.getInstan\u2026anager.applicationContext");
        // Passes the session manager's application context, not an activity, along with the parsed
        // room ID.
        chatUIManager.startRoomChatOnSessionInit(context, roomId);
    }

    @Override
    public void sendMessage(@NotNull Room room, @NotNull Message message) {
        Intrinsics.checkParameterIsNotNull(room, "room");
        Intrinsics.checkParameterIsNotNull(message, "message");
        // Builds a fresh sender for every message, so no sender state carries over between sends.
        this.getMessageSendService(room).sendMessage(message, null);
    }

    @Override
    public void setCustomSummaries(@Nullable List<IChatRoomManager.CustomSummary> customSummaries, boolean showCustomTop) {
        if (customSummaries != null) customSummaries = new ArrayList<>(customSummaries);
        // Also triggers one badge refresh, so a single call refreshes twice.
        this.clearCustomSummaries();
        if (customSummaries != null) {
            this.customSummaries.addAll(customSummaries);
        }

        // The flag is set after the list is refilled and before the final refresh.
        this.showCustomConversationsAtTop = showCustomTop;
        FinoChatClient chatClient = FinoChatClient.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(chatClient, "FinoChatClient.getInstance()");
        chatClient.getBadgeManager().refresh();
    }

    @Override
    public void setCustomSummaryListener(@Nullable CustomSummaryListener listener) {
        this.customSummaryListener = listener;
    }

    @Override
    public void setRoomEventHandler(@Nullable RoomEventHandler roomEventHandler) {
        this.roomEventHandler = roomEventHandler;
    }

    @Override
    public void init(@Nullable Context context) {
    }

    /**
     * Errors from room creation go to the caller unchanged. Success hands the new room ID to
     * inviteMembers.
     */
    public static final class RoomCreatedCallback implements ApiCallback {
        final List members;
        final ApiCallback callback;

        RoomCreatedCallback(List members, ApiCallback callback) {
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
            this.inviteMembers((String) result);
        }

        @Override
        public void onUnexpectedError(@Nullable Exception e) {
            this.callback.onUnexpectedError(e);
        }

        /**
         * Looks up the new room in the session's data handler. If the room is not found, the
         * caller's callback is never called. History visibility is set to "joined" with no
         * callback, so its result is not checked.
         */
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

            // The result of getDataHandler is used without a null check.
            Room room = session.getDataHandler().getRoom(roomId);
            if (room != null) {
                room.updateHistoryVisibility("joined", null);
                room.invite(members, new ApiCallback() {
                    // Reports the room ID instead of the empty invite result, so the caller of
                    // createRoom gets the room's ID.
                    public void onInvited(@Nullable Void result) {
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
                });
                // Sent right after the invite request is issued, without waiting for it to finish.
                room.sendReadReceipt();
            }

        }
    }

    /**
     * Every method passes straight to the interface's default implementation, so the sender gets
     * the default sizes and event handling.
     */
    public static final class MessageSendCallback implements MessageSender.SendCallback {
        MessageSendCallback() {
        }

        @Override
        public int getMaxWidth() {
            return MessageSender.SendCallback.DefaultImpls.getMaxWidth(this);
        }

        @Override
        public void onEventDeleted(@NotNull String eventId) {
            Intrinsics.checkParameterIsNotNull(eventId, "eventId");
            MessageSender.SendCallback.DefaultImpls.onEventDeleted(this, eventId);
        }

        @Override
        public void onMessageAdded(@NotNull MessageRow messageRow) {
            Intrinsics.checkParameterIsNotNull(messageRow, "messageRow");
            MessageSender.SendCallback.DefaultImpls.onMessageAdded(this, messageRow);
        }

        @Override
        public void onEventUpdated(@NotNull Event event) {
            Intrinsics.checkParameterIsNotNull(event, "event");
            MessageSender.SendCallback.DefaultImpls.onEventUpdated(this, event);
        }

        @Override
        public void onEventFailed(@NotNull Event event, @NotNull String code, @NotNull String error) {
            Intrinsics.checkParameterIsNotNull(event, "event");
            Intrinsics.checkParameterIsNotNull(code, "code");
            Intrinsics.checkParameterIsNotNull(error, "error");
            MessageSender.SendCallback.DefaultImpls.onEventFailed(this, event, code, error);
        }

        @Override
        public int getMaxHeight() {
            return MessageSender.SendCallback.DefaultImpls.getMaxHeight(this);
        }

        @Override
        public void onRowChanged(@Nullable MessageRow row) {
            MessageSender.SendCallback.DefaultImpls.onRowChanged(this, row);
        }
    }
}
