// Stand-in for the Matrix client SDK's MessageRow: only the members this project calls.
package org.gallarel.androidsdk.adapters;

import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;

/** A row of a message list: an event and the room state it is shown with. */
public class MessageRow {
    private Event mEvent;
    private final RoomState mRoomState;

    public MessageRow(Event event, RoomState roomState) {
        mEvent = event;
        mRoomState = roomState;
    }

    public Event getEvent() {
        return mEvent;
    }

    public void updateEvent(Event event) {
        mEvent = event;
    }

    public RoomState getRoomState() {
        return mRoomState;
    }
}
