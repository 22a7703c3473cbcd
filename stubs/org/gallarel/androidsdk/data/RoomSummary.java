// Stand-in for the Matrix client SDK's RoomSummary: only the members this project calls.
package org.gallarel.androidsdk.data;

import org.gallarel.androidsdk.rest.model.Event;

/** What a room list shows of a room: its latest displayable event and state, and the invite. */
public class RoomSummary implements java.io.Serializable {
    private String mRoomId;
    private String mMatrixId;
    private Event mLatestReceivedEvent;
    private RoomState mLatestRoomState;
    private String mInviterUserId;
    private String mReadReceiptEventId;
    private int mUnreadEventsCount;

    public RoomSummary() {
    }

    public RoomSummary(String roomId, String matrixId) {
        mRoomId = roomId;
        mMatrixId = matrixId;
    }

    /** Events a room list may show as the latest one. */
    public static boolean isSupportedEvent(Event event) {
        if (event == null || event.type == null) {
            return false;
        }
        switch (event.type) {
            case Event.EVENT_TYPE_MESSAGE:
            case Event.EVENT_TYPE_MESSAGE_ENCRYPTED:
            case Event.EVENT_TYPE_STATE_ROOM_NAME:
            case Event.EVENT_TYPE_STATE_ROOM_TOPIC:
            case Event.EVENT_TYPE_STATE_ROOM_MEMBER:
            case Event.EVENT_TYPE_STATE_ROOM_THIRD_PARTY_INVITE:
            case Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY:
            case Event.EVENT_TYPE_CALL_INVITE:
            case Event.EVENT_TYPE_CALL_HANGUP:
            case Event.EVENT_TYPE_STICKER:
                return true;
            default:
                return false;
        }
    }

    public String getRoomId() {
        return mRoomId != null ? mRoomId : (mLatestRoomState != null ? mLatestRoomState.roomId : null);
    }

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    public String getMatrixId() {
        return mMatrixId;
    }

    public void setMatrixId(String matrixId) {
        mMatrixId = matrixId;
    }

    public Event getLatestReceivedEvent() {
        return mLatestReceivedEvent;
    }

    public void setLatestReceivedEvent(Event event) {
        mLatestReceivedEvent = event;
    }

    public RoomState getLatestRoomState() {
        return mLatestRoomState;
    }

    public void setLatestRoomState(RoomState roomState) {
        mLatestRoomState = roomState;
    }

    /** The room's name as of the latest state this summary holds (m.room.name), or null. */
    public String getRoomName() {
        return mLatestRoomState == null ? null : mLatestRoomState.name;
    }

    public String getInviterUserId() {
        return mInviterUserId;
    }

    public void setInviterUserId(String inviterUserId) {
        mInviterUserId = inviterUserId;
    }

    public boolean isInvited() {
        return mInviterUserId != null;
    }

    public String getReadReceiptEventId() {
        return mReadReceiptEventId;
    }

    public void setReadReceiptEventId(String eventId) {
        mReadReceiptEventId = eventId;
    }

    public int getUnreadEventsCount() {
        return mUnreadEventsCount;
    }

    public void setUnreadEventsCount(int count) {
        mUnreadEventsCount = count;
    }
}
