// Stand-in for the Matrix client SDK's MXDataHandler: only the members this project calls.
package org.gallarel.androidsdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.gallarel.androidsdk.call.MXCallsManager;
import org.gallarel.androidsdk.data.DataRetriever;
import org.gallarel.androidsdk.data.MyUser;
import org.gallarel.androidsdk.data.ReceiptData;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.data.store.MXFileStore;
import org.gallarel.androidsdk.listeners.IMXEventListener;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.bingrules.BingRule;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.sync.InvitedRoomSync;
import org.gallarel.androidsdk.rest.model.sync.RoomSync;
import org.gallarel.androidsdk.rest.model.sync.SyncResponse;
import org.gallarel.androidsdk.ssl.UnrecognizedCertificateException;
import org.gallarel.androidsdk.util.BingRulesManager;
import org.gallarel.androidsdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hub of a session's data: it applies what the homeserver syncs to the store and the rooms,
 * and tells the listeners (on the main looper).
 */
public class MXDataHandler {
    /** Told when requests fail for configuration (e.g. refused token) or certificate reasons. */
    public interface RequestNetworkErrorListener {
        void onConfigurationError(String matrixErrorCode);

        void onSSLCertificateError(UnrecognizedCertificateException unrecognizedCertificateException);
    }

    private final IMXStore mStore;
    private final Credentials mCredentials;
    private final List<IMXEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mSwanContent = new HashMap<>();
    private MXSession mSession;
    private DataRetriever mDataRetriever;
    private BingRulesManager mBingRulesManager;
    private MXCallsManager mCallsManager;
    private RequestNetworkErrorListener mRequestNetworkErrorListener;
    private boolean mInitialSyncComplete;
    private boolean mIsAlive = true;
    private Map<String, List<String>> mDirectChatRooms = new HashMap<>();

    public MXDataHandler(IMXStore store, Credentials credentials) {
        mStore = store;
        mCredentials = credentials;
        mBingRulesManager = new BingRulesManager(this);
    }

    void setSession(MXSession session) {
        mSession = session;
        mDataRetriever = new DataRetriever(session.getRoomsApiClient());
        mCallsManager = new MXCallsManager(session);
    }

    public MXSession getSession() {
        return mSession;
    }

    public Credentials getCredentials() {
        return mCredentials;
    }

    public String getUserId() {
        return mCredentials != null ? mCredentials.userId : null;
    }

    public boolean isAlive() {
        return mIsAlive;
    }

    void clear() {
        mIsAlive = false;
        mListeners.clear();
        mStore.clear();
    }

    public IMXStore getStore() {
        return mStore;
    }

    public IMXStore getStore(String roomId) {
        return mStore;
    }

    public DataRetriever getDataRetriever() {
        return mDataRetriever;
    }

    public BingRulesManager getBingRulesManager() {
        return mBingRulesManager;
    }

    public MXCallsManager getCallsManager() {
        return mCallsManager;
    }

    public void setRequestNetworkErrorListener(RequestNetworkErrorListener listener) {
        mRequestNetworkErrorListener = listener;
    }

    /** A refused access token is passed on to the request error listener. */
    public void onConfigurationError(String matrixErrorCode) {
        if (mRequestNetworkErrorListener != null) {
            mRequestNetworkErrorListener.onConfigurationError(matrixErrorCode);
        }
    }

    public boolean isInitialSyncComplete() {
        return mInitialSyncComplete;
    }

    public void addListener(IMXEventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(IMXEventListener listener) {
        mListeners.remove(listener);
    }

    public void checkPermanentStorageData() {
    }

    /** The store is open: listeners hear onStoreReady. */
    public void onStoreReady() {
        for (IMXEventListener listener : mListeners) {
            listener.onStoreReady();
        }
    }

    // ------------------------------------------------------------------ rooms and users

    public Room getRoom(String roomId) {
        return getRoom(roomId, true);
    }

    /** The room of the store; when unknown and create is true, a new empty room is stored. */
    public synchronized Room getRoom(String roomId, boolean create) {
        if (roomId == null) {
            return null;
        }
        Room room = mStore.getRoom(roomId);
        if (room == null && create) {
            room = new Room(this, mStore, roomId);
            mStore.storeRoom(room);
        }
        return room;
    }

    public boolean checkRoom(Room room) {
        return room != null && mStore.getRoom(room.getRoomId()) == room;
    }

    public User getUser(String userId) {
        User user = mStore.getUser(userId);
        if (user == null && userId != null) {
            for (Room room : mStore.getRooms()) {
                RoomMember member = room.getState().getMember(userId);
                if (member != null) {
                    user = new User();
                    user.user_id = userId;
                    user.displayname = member.displayname;
                    user.avatar_url = member.avatar_url;
                    break;
                }
            }
        }
        return user;
    }

    public MyUser getMyUser() {
        return mSession != null ? mSession.getMyUser() : null;
    }

    public List<String> getDirectChatRoomIdsList() {
        List<String> ids = new ArrayList<>();
        for (List<String> rooms : mDirectChatRooms.values()) {
            for (String roomId : rooms) {
                if (!ids.contains(roomId)) {
                    ids.add(roomId);
                }
            }
        }
        return ids;
    }

    public Map<String, List<String>> getDirectChatRoomsDict() {
        Map<String, List<String>> copy = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : mDirectChatRooms.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    // ------------------------------------------------------------------ swan content

    public String getSwanContent(String key) {
        synchronized (mSwanContent) {
            return mSwanContent.get(key);
        }
    }

    public void setSwanContentSilent(String key, String value) {
        synchronized (mSwanContent) {
            mSwanContent.put(key, value);
        }
    }

    /** Sets the values and tells the listeners, as a flush of every room. */
    public void updateSwanContent(Map<String, String> values) {
        synchronized (mSwanContent) {
            mSwanContent.putAll(values);
        }
        for (IMXEventListener listener : mListeners) {
            listener.onRoomFlush(null);
        }
    }

    // ------------------------------------------------------------------ outgoing events

    public void onEventSentStateUpdated(Event event) {
        for (IMXEventListener listener : mListeners) {
            listener.onEventSentStateUpdated(event);
        }
    }

    public void onEventSent(Event event, String prevEventId) {
        for (IMXEventListener listener : mListeners) {
            listener.onEventSent(event, prevEventId);
        }
    }

    public void updateEventState(Event event, Event.SentState state) {
        if (event != null && event.mSentState != state) {
            event.mSentState = state;
            mStore.storeLiveRoomEvent(event);
            onEventSentStateUpdated(event);
        }
    }

    public void deleteRoomEvent(Event event) {
        mStore.deleteEvent(event);
        Room room = mStore.getRoom(event.roomId);
        if (room != null) {
            updateSummary(room);
        }
        for (IMXEventListener listener : mListeners) {
            listener.onRoomFlush(event.roomId);
        }
    }

    // ------------------------------------------------------------------ sync

    /** Applies what one sync answered, then tells the listeners. */
    void onSyncResponse(SyncResponse response, String fromToken, boolean isInitialSync) {
        if (!mIsAlive) {
            return;
        }
        String myUserId = getUserId();
        if (response.accountData != null) {
            for (Event event : response.accountData) {
                if ("m.direct".equals(event.type)) {
                    handleDirectChatRooms(event.content, !isInitialSync);
                } else if ("m.push_rules".equals(event.type)) {
                    mBingRulesManager.onPushRules(event.content);
                }
            }
        }
        if (response.rooms != null && response.rooms.join != null) {
            for (Map.Entry<String, RoomSync> entry : response.rooms.join.entrySet()) {
                handleJoinedRoom(entry.getKey(), entry.getValue(), isInitialSync, myUserId);
            }
        }
        if (response.rooms != null && response.rooms.invite != null) {
            for (Map.Entry<String, InvitedRoomSync> entry : response.rooms.invite.entrySet()) {
                handleInvitedRoom(entry.getKey(), entry.getValue(), isInitialSync, myUserId);
            }
        }
        if (response.rooms != null && response.rooms.leave != null) {
            for (Map.Entry<String, RoomSync> entry : response.rooms.leave.entrySet()) {
                handleLeftRoom(entry.getKey(), entry.getValue(), isInitialSync, myUserId);
            }
        }
        if (response.toDevice != null) {
            for (Event event : response.toDevice) {
                for (IMXEventListener listener : mListeners) {
                    listener.onToDeviceEvent(event);
                }
            }
        }
        mStore.setEventStreamToken(response.nextBatch);
        mStore.commit();
        if (isInitialSync) {
            mInitialSyncComplete = true;
            for (IMXEventListener listener : mListeners) {
                listener.onInitialSyncComplete(response.nextBatch);
            }
        }
        for (IMXEventListener listener : mListeners) {
            listener.onLiveEventsChunkProcessed(fromToken, response.nextBatch);
        }
    }

    private void handleDirectChatRooms(JsonElement content, boolean notify) {
        Map<String, List<String>> direct = new HashMap<>();
        if (content != null && content.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : content.getAsJsonObject().entrySet()) {
                List<String> ids = new ArrayList<>();
                if (entry.getValue().isJsonArray()) {
                    for (JsonElement id : entry.getValue().getAsJsonArray()) {
                        ids.add(id.getAsString());
                    }
                }
                direct.put(entry.getKey(), ids);
            }
        }
        mDirectChatRooms = direct;
        for (IMXEventListener listener : mListeners) {
            listener.onDirectMessageChatRoomsListUpdate();
        }
    }

    private void handleJoinedRoom(String roomId, RoomSync roomSync, boolean isInitialSync, String myUserId) {
        boolean isNew = mStore.getRoom(roomId) == null;
        Room room = getRoom(roomId, true);
        boolean wasInvited = room.isInvited();
        room.setInvited(false);
        if (roomSync.state != null) {
            for (Event event : roomSync.state) {
                room.getState().applyState(event);
            }
        }
        if (roomSync.accountData != null) {
            for (Event event : roomSync.accountData) {
                room.getAccountData().handleTagEvent(event);
                if (!isInitialSync) {
                    for (IMXEventListener listener : mListeners) {
                        listener.onRoomTagEvent(roomId);
                    }
                }
            }
        }
        if (roomSync.timeline != null && roomSync.timeline.events != null) {
            if (roomSync.timeline.prevBatch != null && room.getLiveTimeLine().getBackwardToken() == null) {
                room.getLiveTimeLine().setBackwardToken(roomSync.timeline.prevBatch);
            }
            for (Event event : roomSync.timeline.events) {
                event.roomId = roomId;
                handleLiveEvent(room, event, isInitialSync, myUserId);
            }
        }
        if (roomSync.ephemeral != null) {
            for (Event event : roomSync.ephemeral) {
                event.roomId = roomId;
                if (Event.EVENT_TYPE_RECEIPT.equals(event.type)) {
                    handleReceiptEvent(room, event, isInitialSync);
                } else if (!isInitialSync) {
                    room.getLiveTimeLine().notifyListeners(event, room.getState());
                    for (IMXEventListener listener : mListeners) {
                        listener.onLiveEvent(event, room.getState());
                    }
                }
            }
        }
        updateSummary(room);
        if (!isInitialSync) {
            if (isNew) {
                for (IMXEventListener listener : mListeners) {
                    listener.onNewRoom(roomId);
                }
            }
            if (isNew || wasInvited) {
                for (IMXEventListener listener : mListeners) {
                    listener.onJoinRoom(roomId);
                }
            }
        }
    }

    private void handleInvitedRoom(String roomId, InvitedRoomSync invitedRoomSync, boolean isInitialSync, String myUserId) {
        boolean isNew = mStore.getRoom(roomId) == null;
        Room room = getRoom(roomId, true);
        room.setInvited(true);
        Event inviteEvent = null;
        if (invitedRoomSync.inviteState != null && invitedRoomSync.inviteState.events != null) {
            for (Event event : invitedRoomSync.inviteState.events) {
                event.roomId = roomId;
                room.getState().applyState(event);
                if (Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(event.type) && myUserId.equals(event.stateKey)) {
                    inviteEvent = event;
                }
            }
        }
        RoomSummary summary = summaryOf(room);
        if (inviteEvent != null) {
            mStore.storeLiveRoomEvent(inviteEvent);
            summary.setInviterUserId(inviteEvent.getSender());
            summary.setLatestReceivedEvent(inviteEvent);
        }
        summary.setLatestRoomState(room.getState().deepCopy());
        mStore.storeSummary(summary);
        if (!isInitialSync) {
            if (inviteEvent != null) {
                for (IMXEventListener listener : mListeners) {
                    listener.onLiveEvent(inviteEvent, room.getState());
                }
                onBing(inviteEvent, room);
            }
            if (isNew) {
                for (IMXEventListener listener : mListeners) {
                    listener.onNewRoom(roomId);
                }
            }
        }
    }

    private void handleLeftRoom(String roomId, RoomSync roomSync, boolean isInitialSync, String myUserId) {
        Room room = mStore.getRoom(roomId);
        if (room == null || isInitialSync) {
            return;
        }
        boolean kicked = false;
        if (roomSync.timeline != null && roomSync.timeline.events != null) {
            for (Event event : roomSync.timeline.events) {
                event.roomId = roomId;
                room.getState().applyState(event);
                room.getLiveTimeLine().notifyListeners(event, room.getState());
                for (IMXEventListener listener : mListeners) {
                    listener.onLiveEvent(event, room.getState());
                }
                if (Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(event.type) && myUserId.equals(event.stateKey)
                        && !myUserId.equals(event.getSender())) {
                    kicked = true;
                }
            }
        }
        room.setLeaving(false);
        mStore.deleteRoom(roomId);
        for (IMXEventListener listener : mListeners) {
            if (kicked) {
                listener.onRoomKick(roomId);
            } else {
                listener.onLeaveRoom(roomId);
            }
        }
    }

    private void handleLiveEvent(Room room, Event event, boolean isInitialSync, String myUserId) {
        String txnId = event.unsigned != null ? event.unsigned.transaction_id : null;
        if (event.stateKey != null) {
            room.getState().applyState(event);
        }
        if (Event.EVENT_TYPE_REDACTION.equals(event.type) && event.redacts != null) {
            Event target = mStore.getEvent(event.redacts, room.getRoomId());
            if (target != null) {
                target.content = new JsonObject();
                if (target.unsigned == null) {
                    target.unsigned = new Event.UnsignedData();
                }
                target.unsigned.redacted_because = event;
            }
        }
        if (txnId != null && mStore instanceof MXFileStore && mStore.getEvent(txnId, room.getRoomId()) != null) {
            ((MXFileStore) mStore).replaceEvent(txnId, event);
        } else {
            mStore.storeLiveRoomEvent(event);
        }
        if (Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(event.type) && event.stateKey != null) {
            RoomMember member = room.getState().getMember(event.stateKey);
            if (member != null) {
                User user = mStore.getUser(event.stateKey);
                if (user == null) {
                    user = new User();
                    user.user_id = event.stateKey;
                }
                user.displayname = member.displayname;
                user.avatar_url = member.avatar_url;
                mStore.storeUser(user);
            }
        }
        if (isInitialSync) {
            return;
        }
        RoomState state = room.getState();
        room.getLiveTimeLine().notifyListeners(event, state);
        for (IMXEventListener listener : mListeners) {
            listener.onLiveEvent(event, state);
        }
        if (!myUserId.equals(event.getSender())) {
            onBing(event, room);
        }
    }

    /** Events from others that notify by the push rules are passed to onBingEvent. */
    private void onBing(Event event, Room room) {
        if (!RoomSummary.isSupportedEvent(event)) {
            return;
        }
        BingRule rule = mBingRulesManager.fulfilledBingRule(event);
        if (rule != null && rule.shouldNotify()) {
            for (IMXEventListener listener : mListeners) {
                listener.onBingEvent(event, room.getState(), rule);
            }
        }
    }

    private void handleReceiptEvent(Room room, Event event, boolean isInitialSync) {
        List<String> senders = new ArrayList<>();
        JsonObject content = event.getContentAsJsonObject();
        for (Map.Entry<String, JsonElement> byEvent : content.entrySet()) {
            JsonObject read = byEvent.getValue().getAsJsonObject().getAsJsonObject("m.read");
            if (read == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> byUser : read.entrySet()) {
                long ts = byUser.getValue().isJsonObject() && byUser.getValue().getAsJsonObject().has("ts")
                        ? byUser.getValue().getAsJsonObject().get("ts").getAsLong() : 0;
                if (mStore.storeReceipt(new ReceiptData(byUser.getKey(), byEvent.getKey(), ts), room.getRoomId())) {
                    senders.add(byUser.getKey());
                }
            }
        }
        if (!senders.isEmpty()) {
            updateSummary(room);
            if (!isInitialSync) {
                for (IMXEventListener listener : mListeners) {
                    listener.onReceiptEvent(room.getRoomId(), senders);
                }
            }
        }
    }

    private RoomSummary summaryOf(Room room) {
        RoomSummary summary = mStore.getSummary(room.getRoomId());
        if (summary == null) {
            summary = new RoomSummary(room.getRoomId(), getUserId());
        }
        return summary;
    }

    /** Recomputes a room's summary: latest displayable event, state, unread count. */
    void updateSummary(Room room) {
        RoomSummary summary = summaryOf(room);
        Event latest = null;
        java.util.Collection<Event> events = mStore.getRoomMessages(room.getRoomId());
        if (events != null) {
            for (Event event : events) {
                if (RoomSummary.isSupportedEvent(event)) {
                    latest = event;
                }
            }
        }
        if (latest != null) {
            summary.setLatestReceivedEvent(latest);
        }
        summary.setLatestRoomState(room.getState().deepCopy());
        if (!room.isInvited()) {
            summary.setInviterUserId(null);
        }
        ReceiptData receipt = mStore.getReceipt(room.getRoomId(), getUserId());
        summary.setReadReceiptEventId(receipt != null ? receipt.eventId : null);
        summary.setUnreadEventsCount(room.getNotificationCount());
        mStore.storeSummary(summary);
    }

    List<IMXEventListener> getListeners() {
        return Collections.unmodifiableList(mListeners);
    }
}
