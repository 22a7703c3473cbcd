// Stand-in for the Matrix client SDK's IMXStore: only the members this project calls.
package org.gallarel.androidsdk.data.store;

import org.gallarel.androidsdk.data.ReceiptData;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.User;

import java.util.Collection;
import java.util.List;

/** Where a session keeps its rooms, events, summaries, receipts and users. */
public interface IMXStore {
    void open();

    void close();

    void clear();

    boolean isReady();

    boolean isCorrupted();

    void commit();

    void addMXStoreListener(MXStoreListener listener);

    void removeMXStoreListener(MXStoreListener listener);

    String getEventStreamToken();

    void setEventStreamToken(String token);

    Collection<Room> getRooms();

    Room getRoom(String roomId);

    void storeRoom(Room room);

    void deleteRoom(String roomId);

    User getUser(String userId);

    void storeUser(User user);

    Collection<User> getUsers();

    Event getEvent(String eventId, String roomId);

    boolean doesEventExist(String eventId, String roomId);

    void storeLiveRoomEvent(Event event);

    void deleteEvent(Event event);

    Collection<Event> getRoomMessages(String roomId);

    Event getLatestEvent(String roomId);

    void flushRoomEvents(String roomId);

    Collection<RoomSummary> getSummaries();

    RoomSummary getSummary(String roomId);

    void storeSummary(RoomSummary summary);

    void flushSummary(RoomSummary summary);

    void flushSummaries();

    List<ReceiptData> getEventReceipts(String roomId, String eventId, boolean excludeSelf, boolean sort);

    boolean storeReceipt(ReceiptData receipt, String roomId);

    ReceiptData getReceipt(String roomId, String userId);

    boolean isEventRead(String roomId, String userId, String eventId);

    List<Event> getUndeliverableEvents(String roomId);

    List<Event> getUnknownDeviceEvents(String roomId);
}
