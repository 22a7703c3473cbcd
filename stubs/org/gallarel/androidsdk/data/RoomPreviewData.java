// Stand-in for the Matrix client SDK's RoomPreviewData: only the members this project calls.
package org.gallarel.androidsdk.data;

/** What is known of a room before joining it. */
public class RoomPreviewData {
    private final String mRoomId;
    private RoomState mRoomState;

    public RoomPreviewData(String roomId) {
        mRoomId = roomId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public RoomState getRoomState() {
        return mRoomState;
    }

    public void setRoomState(RoomState roomState) {
        mRoomState = roomState;
    }
}
