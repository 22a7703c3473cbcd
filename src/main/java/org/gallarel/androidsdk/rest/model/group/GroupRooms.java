package org.gallarel.androidsdk.rest.model.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represent a group synced global information.
 */
public class GroupRooms implements Serializable {
    // the rooms
    public List<GroupRoom> chunk;
    // the estimated room count
    public Integer totalRoomCountEstimate;

    /**
     * When the server sent no estimate, the current rooms list size is used and cached. Later
     * changes to chunk do not update the cached value.
     */
    public int getEstimatedRoomCount() {
        if (null == totalRoomCountEstimate) {
            totalRoomCountEstimate = getRoomsList().size();
        }
        return totalRoomCountEstimate;
    }

    /**
     * @return the rooms list
     */
    public List<GroupRoom> getRoomsList() {
        // Creates and stores an empty list on first use, so callers never receive null.
        if (null == chunk) {
            chunk = new ArrayList<>();
        }
        return chunk;
    }
}
