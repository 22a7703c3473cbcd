// Stand-in for the Matrix client SDK's EventTimeline: only the members this project calls.
package org.gallarel.androidsdk.data;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.store.MXFileStore;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.TokensChunkResponse;
import org.gallarel.androidsdk.stub.ServerCall;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A room's timeline: the live one (its end follows the sync) or one around a given event. It
 * pages back and forth through the room's history at the homeserver and tells its listeners of
 * each event with the direction it came from.
 */
public class EventTimeline {
    public enum Direction {
        BACKWARDS, FORWARDS
    }

    /** Told of each event of the timeline. */
    public interface EventTimelineListener {
        void onEvent(Event event, Direction direction, RoomState roomState);
    }

    public static final int PAGE_SIZE = 30;

    private final MXDataHandler mDataHandler;
    private final String mRoomId;
    private final String mInitialEventId;
    private final boolean mIsLiveTimeline;
    private Room mRoom;
    private RoomState mState = new RoomState();
    private String mBackwardToken;
    private String mForwardToken;
    private boolean mCanBackPaginate = true;
    private boolean mCanForwardPaginate;
    private boolean mIsPaginating;
    private int mRequestId;
    private final List<EventTimelineListener> mListeners = new CopyOnWriteArrayList<>();

    /** The live timeline of a room. */
    EventTimeline(Room room) {
        mRoom = room;
        mDataHandler = room.getDataHandler();
        mRoomId = room.getRoomId();
        mInitialEventId = null;
        mIsLiveTimeline = true;
        mState.roomId = mRoomId;
        mState.setDataHandler(mDataHandler);
    }

    /** The live timeline of a room of the session. */
    public EventTimeline(MXDataHandler dataHandler, String roomId) {
        this(dataHandler, roomId, null);
    }

    /** A timeline around an event (the live one when eventId is null). */
    public EventTimeline(MXDataHandler dataHandler, String roomId, String eventId) {
        mDataHandler = dataHandler;
        mRoomId = roomId;
        mInitialEventId = eventId;
        mIsLiveTimeline = eventId == null;
        Room room = dataHandler.getRoom(roomId);
        if (mIsLiveTimeline) {
            mRoom = room;
            mState = room.getLiveTimeLine().getState();
            mBackwardToken = room.getLiveTimeLine().mBackwardToken;
        } else {
            mRoom = room;
            mState = room.getState().deepCopy();
            mCanForwardPaginate = true;
        }
    }

    public boolean isLiveTimeline() {
        return mIsLiveTimeline;
    }

    public Room getRoom() {
        return mRoom;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public String getInitialEventId() {
        return mInitialEventId;
    }

    public RoomState getState() {
        return mState;
    }

    public String getBackwardToken() {
        return mBackwardToken;
    }

    public void setBackwardToken(String token) {
        mBackwardToken = token;
    }

    public boolean canBackPaginate() {
        return mCanBackPaginate;
    }

    public boolean canForwardPaginate() {
        return mCanForwardPaginate;
    }

    public boolean isPaginating() {
        return mIsPaginating;
    }

    public void addEventTimelineListener(EventTimelineListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeEventTimelineListener(EventTimelineListener listener) {
        mListeners.remove(listener);
    }

    /** A live event of the room (called by the data handler). */
    public void notifyListeners(Event event, RoomState state) {
        for (EventTimelineListener listener : mListeners) {
            listener.onEvent(event, Direction.FORWARDS, state);
        }
    }

    /**
     * Loads the timeline's first events: for the live timeline those in the store (oldest first),
     * for an event timeline the event itself and the page before it.
     */
    public void initHistory() {
        if (mIsLiveTimeline) {
            java.util.Collection<Event> events = mDataHandler.getStore().getRoomMessages(mRoomId);
            if (events != null) {
                for (Event event : events) {
                    for (EventTimelineListener listener : mListeners) {
                        listener.onEvent(event, Direction.FORWARDS, mState);
                    }
                }
            }
        } else {
            mBackwardToken = null;
            mForwardToken = null;
        }
    }

    public boolean backPaginate(ApiCallback<Integer> callback) {
        return paginate(Direction.BACKWARDS, PAGE_SIZE, callback);
    }

    public boolean backPaginate(int eventCount, ApiCallback<Integer> callback) {
        return paginate(Direction.BACKWARDS, eventCount, callback);
    }

    /** Pages forward; the live timeline has nothing ahead and answers false. */
    public boolean forwardPaginate(ApiCallback<Integer> callback) {
        if (mIsLiveTimeline || !mCanForwardPaginate) {
            return false;
        }
        return paginate(Direction.FORWARDS, PAGE_SIZE, callback);
    }

    public void cancelPaginationRequest() {
        mRequestId++;
        mIsPaginating = false;
    }

    private boolean paginate(Direction direction, int limit, ApiCallback<Integer> callback) {
        if (mIsPaginating || (direction == Direction.BACKWARDS && !mCanBackPaginate)) {
            return false;
        }
        MXSession session = mDataHandler.getSession();
        if (session == null) {
            return false;
        }
        mIsPaginating = true;
        final int requestId = ++mRequestId;
        final String from = direction == Direction.BACKWARDS ? mBackwardToken : mForwardToken;
        final String start = !mIsLiveTimeline && from == null ? anchorToken(session, direction) : from;
        ServerCall.run(() -> session.server().messages(session.getCredentials().accessToken, mRoomId, start,
                direction == Direction.BACKWARDS ? "b" : "f", limit), new ApiCallback<TokensChunkResponse<Event>>() {
            @Override
            public void onSuccess(TokensChunkResponse<Event> response) {
                if (requestId != mRequestId) {
                    return;
                }
                mIsPaginating = false;
                List<Event> added = new ArrayList<>();
                for (Event event : response.chunk) {
                    event.roomId = mRoomId;
                    if (mIsLiveTimeline && mDataHandler.getStore().doesEventExist(event.eventId, mRoomId)) {
                        continue;
                    }
                    added.add(event);
                }
                if (direction == Direction.BACKWARDS) {
                    mBackwardToken = response.end;
                    mCanBackPaginate = response.end != null;
                    if (mIsLiveTimeline && mDataHandler.getStore() instanceof MXFileStore) {
                        ((MXFileStore) mDataHandler.getStore()).storeEventsAtStart(mRoomId, added);
                    }
                } else {
                    mForwardToken = response.end;
                    mCanForwardPaginate = !response.chunk.isEmpty();
                }
                for (Event event : added) {
                    for (EventTimelineListener listener : mListeners) {
                        listener.onEvent(event, direction, mState);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(added.size());
                }
            }

            @Override
            public void onNetworkError(Exception e) {
                mIsPaginating = false;
                if (callback != null) {
                    callback.onNetworkError(e);
                }
            }

            @Override
            public void onMatrixError(MatrixError e) {
                mIsPaginating = false;
                if (callback != null) {
                    callback.onMatrixError(e);
                }
            }

            @Override
            public void onUnexpectedError(Exception e) {
                mIsPaginating = false;
                if (callback != null) {
                    callback.onUnexpectedError(e);
                }
            }
        });
        return true;
    }

    /** For an event timeline: going back starts with the event itself, going forward just after it. */
    private String anchorToken(MXSession session, Direction direction) {
        TokensChunkResponse<Event> all = session.server().messages(session.getCredentials().accessToken, mRoomId, null, "b", Integer.MAX_VALUE);
        int size = all.chunk.size();
        for (int i = 0; i < size; i++) {
            if (all.chunk.get(i).eventId.equals(mInitialEventId)) {
                int index = size - 1 - i;
                return "t" + (direction == Direction.BACKWARDS ? index + 1 : index + 1);
            }
        }
        return null;
    }
}
