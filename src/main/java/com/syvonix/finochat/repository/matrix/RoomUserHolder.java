/*
 * Process-wide singleton holding a room id and a user id set by callers, both null until set.
 */
package com.syvonix.finochat.repository.matrix;

public class RoomUserHolder {
    private static RoomUserHolder instance;
    private String roomId = null;
    private String userId = null;

    /**
     * Created lazily on first call and synchronized, so concurrent first calls share one instance.
     */
    public static synchronized RoomUserHolder getInstance() {
        if (instance == null) {
            instance = new RoomUserHolder();
        }
        return instance;
    }

    private RoomUserHolder() {
    }

    public void setRoomId(String id) {
        roomId = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setUserId(String id) {
        userId = id;
    }
}
