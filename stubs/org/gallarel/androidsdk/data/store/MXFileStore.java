// Stand-in for the Matrix client SDK's MXFileStore: only the members this project calls.
package org.gallarel.androidsdk.data.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.data.ReceiptData;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session store. It keeps everything in memory for the life of the process; on the next start
 * it opens empty and the session fills it again with an initial sync.
 */
public class MXFileStore implements IMXStore {
    private final HomeServerConnectionConfig mConfig;
    private final Context mContext;
    private final List<MXStoreListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Room> mRooms = new LinkedHashMap<>();
    private final Map<String, LinkedHashMap<String, Event>> mRoomEvents = new LinkedHashMap<>();
    private final Map<String, RoomSummary> mSummaries = new LinkedHashMap<>();
    private final Map<String, Map<String, ReceiptData>> mReceipts = new LinkedHashMap<>();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private String mEventStreamToken;
    private boolean mIsReady;

    public MXFileStore(HomeServerConnectionConfig hsConfig, Context context) {
        mConfig = hsConfig;
        mContext = context;
    }

    private String accountId() {
        return mConfig != null && mConfig.getCredentials() != null ? mConfig.getCredentials().userId : null;
    }

    /** Opens the store; its listeners hear onStoreReady on the main looper. */
    @Override
    public void open() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mIsReady = true;
            for (MXStoreListener listener : mListeners) {
                listener.postProcess(accountId());
                listener.onStoreReady(accountId());
            }
        });
    }

    @Override
    public void close() {
        mIsReady = false;
    }

    @Override
    public synchronized void clear() {
        mRooms.clear();
        mRoomEvents.clear();
        mSummaries.clear();
        mReceipts.clear();
        mUsers.clear();
        mEventStreamToken = null;
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public boolean isCorrupted() {
        return false;
    }

    @Override
    public void commit() {
    }

    @Override
    public void addMXStoreListener(MXStoreListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeMXStoreListener(MXStoreListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public String getEventStreamToken() {
        return mEventStreamToken;
    }

    @Override
    public void setEventStreamToken(String token) {
        mEventStreamToken = token;
    }

    @Override
    public synchronized Collection<Room> getRooms() {
        return new ArrayList<>(mRooms.values());
    }

    @Override
    public synchronized Room getRoom(String roomId) {
        return roomId != null ? mRooms.get(roomId) : null;
    }

    @Override
    public synchronized void storeRoom(Room room) {
        mRooms.put(room.getRoomId(), room);
    }

    @Override
    public synchronized void deleteRoom(String roomId) {
        mRooms.remove(roomId);
        mRoomEvents.remove(roomId);
        mSummaries.remove(roomId);
        mReceipts.remove(roomId);
    }

    @Override
    public synchronized User getUser(String userId) {
        return userId != null ? mUsers.get(userId) : null;
    }

    @Override
    public synchronized void storeUser(User user) {
        if (user != null && user.user_id != null) {
            mUsers.put(user.user_id, user);
        }
    }

    @Override
    public synchronized Collection<User> getUsers() {
        return new ArrayList<>(mUsers.values());
    }

    @Override
    public synchronized Event getEvent(String eventId, String roomId) {
        Map<String, Event> events = mRoomEvents.get(roomId);
        return events != null && eventId != null ? events.get(eventId) : null;
    }

    @Override
    public synchronized boolean doesEventExist(String eventId, String roomId) {
        return getEvent(eventId, roomId) != null;
    }

    /** Keeps an event in its room's list; an event with a known id replaces the stored one in place. */
    @Override
    public synchronized void storeLiveRoomEvent(Event event) {
        LinkedHashMap<String, Event> events = mRoomEvents.get(event.roomId);
        if (events == null) {
            events = new LinkedHashMap<>();
            mRoomEvents.put(event.roomId, events);
        }
        events.put(event.eventId, event);
    }

    /** Replaces a local echo (stored under its local id) by the event the server gave it. */
    public synchronized void replaceEvent(String oldEventId, Event event) {
        LinkedHashMap<String, Event> events = mRoomEvents.get(event.roomId);
        if (events == null || oldEventId == null || !events.containsKey(oldEventId)) {
            storeLiveRoomEvent(event);
            return;
        }
        LinkedHashMap<String, Event> replaced = new LinkedHashMap<>();
        for (Map.Entry<String, Event> entry : events.entrySet()) {
            if (entry.getKey().equals(oldEventId)) {
                replaced.put(event.eventId, event);
            } else if (!entry.getKey().equals(event.eventId)) {
                replaced.put(entry.getKey(), entry.getValue());
            }
        }
        mRoomEvents.put(event.roomId, replaced);
    }

    /** Keeps older events (from back pagination) before the room's known ones, oldest first. */
    public synchronized void storeEventsAtStart(String roomId, java.util.List<Event> olderNewestFirst) {
        LinkedHashMap<String, Event> events = mRoomEvents.get(roomId);
        LinkedHashMap<String, Event> merged = new LinkedHashMap<>();
        for (int i = olderNewestFirst.size() - 1; i >= 0; i--) {
            Event event = olderNewestFirst.get(i);
            merged.put(event.eventId, event);
        }
        if (events != null) {
            for (Map.Entry<String, Event> entry : events.entrySet()) {
                if (!merged.containsKey(entry.getKey())) {
                    merged.put(entry.getKey(), entry.getValue());
                }
            }
        }
        mRoomEvents.put(roomId, merged);
    }

    @Override
    public synchronized void deleteEvent(Event event) {
        Map<String, Event> events = mRoomEvents.get(event.roomId);
        if (events != null) {
            events.remove(event.eventId);
        }
    }

    @Override
    public synchronized Collection<Event> getRoomMessages(String roomId) {
        Map<String, Event> events = mRoomEvents.get(roomId);
        return events != null ? new ArrayList<>(events.values()) : null;
    }

    @Override
    public synchronized Event getLatestEvent(String roomId) {
        Map<String, Event> events = mRoomEvents.get(roomId);
        Event latest = null;
        if (events != null) {
            for (Event event : events.values()) {
                latest = event;
            }
        }
        return latest;
    }

    @Override
    public void flushRoomEvents(String roomId) {
    }

    @Override
    public synchronized Collection<RoomSummary> getSummaries() {
        return new ArrayList<>(mSummaries.values());
    }

    @Override
    public synchronized RoomSummary getSummary(String roomId) {
        return roomId != null ? mSummaries.get(roomId) : null;
    }

    @Override
    public synchronized void storeSummary(RoomSummary summary) {
        if (summary != null && summary.getRoomId() != null) {
            mSummaries.put(summary.getRoomId(), summary);
        }
    }

    @Override
    public void flushSummary(RoomSummary summary) {
        storeSummary(summary);
    }

    @Override
    public void flushSummaries() {
    }

    /** Receipts on an event: those whose read marker is at or after it. */
    @Override
    public synchronized List<ReceiptData> getEventReceipts(String roomId, String eventId, boolean excludeSelf, boolean sort) {
        List<ReceiptData> receipts = new ArrayList<>();
        Map<String, ReceiptData> byUser = mReceipts.get(roomId);
        LinkedHashMap<String, Event> events = mRoomEvents.get(roomId);
        if (byUser == null || events == null) {
            return receipts;
        }
        List<String> order = new ArrayList<>(events.keySet());
        int index = order.indexOf(eventId);
        String me = accountId();
        for (ReceiptData receipt : byUser.values()) {
            if (excludeSelf && receipt.userId.equals(me)) {
                continue;
            }
            int readIndex = order.indexOf(receipt.eventId);
            if (receipt.eventId.equals(eventId) || (index >= 0 && readIndex >= index)) {
                receipts.add(receipt);
            }
        }
        if (sort) {
            Collections.sort(receipts, (a, b) -> Long.compare(b.originServerTs, a.originServerTs));
        }
        return receipts;
    }

    /** Keeps a receipt unless the user's stored one is newer; answers whether it was kept. */
    @Override
    public synchronized boolean storeReceipt(ReceiptData receipt, String roomId) {
        Map<String, ReceiptData> byUser = mReceipts.get(roomId);
        if (byUser == null) {
            byUser = new LinkedHashMap<>();
            mReceipts.put(roomId, byUser);
        }
        ReceiptData current = byUser.get(receipt.userId);
        if (current != null && current.eventId.equals(receipt.eventId)) {
            return false;
        }
        if (current != null && current.originServerTs > receipt.originServerTs) {
            return false;
        }
        byUser.put(receipt.userId, receipt);
        return true;
    }

    @Override
    public synchronized ReceiptData getReceipt(String roomId, String userId) {
        Map<String, ReceiptData> byUser = mReceipts.get(roomId);
        return byUser != null ? byUser.get(userId) : null;
    }

    @Override
    public synchronized boolean isEventRead(String roomId, String userId, String eventId) {
        ReceiptData receipt = getReceipt(roomId, userId);
        LinkedHashMap<String, Event> events = mRoomEvents.get(roomId);
        if (receipt == null || events == null) {
            return false;
        }
        List<String> order = new ArrayList<>(events.keySet());
        int index = order.indexOf(eventId);
        int readIndex = order.indexOf(receipt.eventId);
        return receipt.eventId.equals(eventId) || (index >= 0 && readIndex >= index);
    }

    @Override
    public synchronized List<Event> getUndeliverableEvents(String roomId) {
        List<Event> list = new ArrayList<>();
        Collection<Event> events = getRoomMessages(roomId);
        if (events != null) {
            for (Event event : events) {
                if (event.isUndeliverable()) {
                    list.add(event);
                }
            }
        }
        return list;
    }

    @Override
    public synchronized List<Event> getUnknownDeviceEvents(String roomId) {
        List<Event> list = new ArrayList<>();
        Collection<Event> events = getRoomMessages(roomId);
        if (events != null) {
            for (Event event : events) {
                if (event.isUnknownDevice()) {
                    list.add(event);
                }
            }
        }
        return list;
    }
}
