// Stand-in for the Matrix client SDK's MXCall: only the members this project calls.
package org.gallarel.androidsdk.call;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.stub.ServerCall;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A call carried by m.call.invite / answer / hangup events of its room. It moves through the call
 * states and tells its listeners; no media flows (the in-process homeserver has no TURN/WebRTC).
 */
public class MXCall implements IMXCall {
    private final MXSession mSession;
    private final Room mRoom;
    private final String mCallId;
    private final boolean mIsIncoming;
    private final boolean mIsVideo;
    private final List<IMXCallListener> mListeners = new CopyOnWriteArrayList<>();
    private String mState = CALL_STATE_CREATED;
    private long mConnectedTime = -1;
    private boolean mVideoMuted;

    MXCall(MXSession session, Room room, String callId, boolean isIncoming, boolean isVideo) {
        mSession = session;
        mRoom = room;
        mCallId = callId;
        mIsIncoming = isIncoming;
        mIsVideo = isVideo;
    }

    @Override
    public String getCallId() {
        return mCallId;
    }

    @Override
    public Room getRoom() {
        return mRoom;
    }

    @Override
    public MXSession getSession() {
        return mSession;
    }

    @Override
    public boolean isIncoming() {
        return mIsIncoming;
    }

    @Override
    public boolean isVideo() {
        return mIsVideo;
    }

    @Override
    public String getCallState() {
        return mState;
    }

    @Override
    public long getCallElapsedTime() {
        return mConnectedTime < 0 ? -1 : (System.currentTimeMillis() - mConnectedTime) / 1000;
    }

    void setState(String state) {
        if (state.equals(mState)) {
            return;
        }
        mState = state;
        if (CALL_STATE_CONNECTED.equals(state)) {
            mConnectedTime = System.currentTimeMillis();
        }
        for (IMXCallListener listener : mListeners) {
            listener.onStateDidChange(state);
        }
    }

    void onPeerEnded(int reason) {
        setState(CALL_STATE_ENDED);
        for (IMXCallListener listener : mListeners) {
            listener.onCallEnd(reason);
        }
    }

    private void send(String type, JsonObject content) {
        content.addProperty("call_id", mCallId);
        content.addProperty("version", 0);
        Event event = new Event(type, content, mSession.getMyUserId(), mRoom.getRoomId());
        mRoom.sendEnterRoom(event);
    }

    @Override
    public void createCallView() {
        setState(CALL_STATE_CREATING_CALL_VIEW);
        ServerCall.post(() -> {
            View callView = null;
            if (mIsVideo) {
                // the local preview first, then the remote video: no media flows in the stand-in
                RelativeLayout layout = new RelativeLayout(mSession.getContext());
                layout.addView(new View(mSession.getContext()));
                layout.addView(new View(mSession.getContext()));
                callView = layout;
            }
            for (IMXCallListener listener : mListeners) {
                listener.onCallViewCreated(callView);
            }
            setState(CALL_STATE_READY);
            for (IMXCallListener listener : mListeners) {
                listener.onReady();
            }
        });
    }

    @Override
    public void placeCall(VideoLayoutConfiguration aLocalVideoPosition) {
        setState(CALL_STATE_WAIT_LOCAL_MEDIA);
        setState(CALL_STATE_WAIT_CREATE_OFFER);
        JsonObject offer = new JsonObject();
        offer.addProperty("type", "offer");
        offer.addProperty("sdp", mIsVideo ? "m=video" : "m=audio");
        JsonObject content = new JsonObject();
        content.add("offer", offer);
        content.addProperty("lifetime", 60000);
        send(Event.EVENT_TYPE_CALL_INVITE, content);
        setState(CALL_STATE_INVITE_SENT);
    }

    @Override
    public void launchIncomingCall(VideoLayoutConfiguration aLocalVideoPosition) {
        if (!CALL_STATE_ENDED.equals(mState)) {
            setState(CALL_STATE_RINGING);
        }
    }

    @Override
    public void answer() {
        setState(CALL_STATE_CREATE_ANSWER);
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "answer");
        answer.addProperty("sdp", mIsVideo ? "m=video" : "m=audio");
        JsonObject content = new JsonObject();
        content.add("answer", answer);
        send(Event.EVENT_TYPE_CALL_ANSWER, content);
        setState(CALL_STATE_CONNECTING);
        setState(CALL_STATE_CONNECTED);
    }

    @Override
    public void hangup(String reason) {
        if (CALL_STATE_ENDED.equals(mState)) {
            return;
        }
        JsonObject content = new JsonObject();
        if (reason != null) {
            content.addProperty("reason", reason);
        }
        send(Event.EVENT_TYPE_CALL_HANGUP, content);
        setState(CALL_STATE_ENDED);
        for (IMXCallListener listener : mListeners) {
            listener.onCallEnd(END_CALL_REASON_USER_HIMSELF);
        }
    }

    @Override
    public void addListener(IMXCallListener callListener) {
        if (callListener != null && !mListeners.contains(callListener)) {
            mListeners.add(callListener);
        }
    }

    @Override
    public void removeListener(IMXCallListener callListener) {
        mListeners.remove(callListener);
    }

    @Override
    public void setVisibility(int visibility) {
    }

    @Override
    public boolean isVideoRecordingMuted() {
        return mVideoMuted;
    }

    @Override
    public boolean muteVideoRecording(boolean isVideoMuted) {
        mVideoMuted = isVideoMuted;
        return true;
    }

    @Override
    public boolean switchRearFrontCamera() {
        return false;
    }

    @Override
    public void updateLocalVideoRendererPosition(VideoLayoutConfiguration aLocalVideoPosition) {
    }
}
