// Stand-in for the Matrix client SDK's IMXEventListener: only the members this project calls.
package org.gallarel.androidsdk.listeners;

import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.bingrules.BingRule;

import java.util.List;

/** What a session tells about its data, on the main looper. */
public interface IMXEventListener {
    void onStoreReady();

    void onPresenceUpdate(Event event, User user);

    void onAccountInfoUpdate(org.gallarel.androidsdk.data.MyUser myUser);

    void onIgnoredUsersListUpdate();

    void onDirectMessageChatRoomsListUpdate();

    void onLiveEvent(Event event, RoomState roomState);

    void onLiveEventsChunkProcessed(String fromToken, String toToken);

    void onBingEvent(Event event, RoomState roomState, BingRule bingRule);

    void onEventSentStateUpdated(Event event);

    void onEventSent(Event event, String prevEventId);

    void onEventDecrypted(Event event);

    void onBingRulesUpdate();

    void onInitialSyncComplete(String toToken);

    void onSyncError(org.gallarel.androidsdk.rest.model.MatrixError matrixError);

    void onCryptoSyncComplete();

    void onNewRoom(String roomId);

    void onJoinRoom(String roomId);

    void onRoomInternalUpdate(String roomId);

    void onNotificationCountUpdate(String roomId);

    void onLeaveRoom(String roomId);

    void onRoomKick(String roomId);

    void onReceiptEvent(String roomId, List<String> senderIds);

    void onRoomTagEvent(String roomId);

    void onReadMarkerEvent(String roomId);

    void onToDeviceEvent(Event event);

    void onRoomFlush(String roomId);
}
