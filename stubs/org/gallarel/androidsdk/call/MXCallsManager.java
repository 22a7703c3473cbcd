// Stand-in for the Matrix client SDK's MXCallsManager: only the members this project calls.
package org.gallarel.androidsdk.call;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.stub.ServerCall;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The calls of a session: places calls in rooms and follows the call events of its rooms. */
public class MXCallsManager {
    /** Told of incoming calls and of calls ending. */
    public interface IMXCallsManagerListener {
        void onIncomingCall(IMXCall call, org.gallarel.androidsdk.crypto.data.MXUsersDevicesMap<?> unknownDevices);

        void onCallHangUp(IMXCall call);

        /** A call placed by this session was created. */
        void onOutgoingCall(IMXCall call);
    }

    private final MXSession mSession;
    private final Map<String, MXCall> mCalls = new LinkedHashMap<>();
    private final List<IMXCallsManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mListening;

    public MXCallsManager(MXSession session) {
        mSession = session;
    }

    private void listen() {
        if (mListening) {
            return;
        }
        mListening = true;
        mSession.getDataHandler().addListener(new MXEventListener() {
            @Override
            public void onLiveEvent(Event event, RoomState roomState) {
                if (event.isCallEvent()) {
                    handleCallEvent(event);
                }
            }
        });
    }

    public void addListener(IMXCallsManagerListener listener) {
        listen();
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(IMXCallsManagerListener listener) {
        mListeners.remove(listener);
    }

    /** Creates an outgoing call in a room of exactly two joined members. */
    public void createCallInRoom(String roomId, boolean isVideo, ApiCallback<IMXCall> callback) {
        listen();
        Room room = mSession.getDataHandler().getRoom(roomId, false);
        if (room == null || room.getJoinedMembers().size() != 2) {
            MatrixError error = new MatrixError(MatrixError.FORBIDDEN, "Calls are only supported in rooms of two members");
            ServerCall.post(() -> callback.onMatrixError(error));
            return;
        }
        MXCall call = new MXCall(mSession, room, "c" + UUID.randomUUID().toString().replace("-", ""), false, isVideo);
        mCalls.put(call.getCallId(), call);
        ServerCall.post(() -> {
            callback.onSuccess(call);
            for (IMXCallsManagerListener listener : mListeners) {
                listener.onOutgoingCall(call);
            }
        });
    }

    public IMXCall getCallWithCallId(String callId) {
        return callId != null ? mCalls.get(callId) : null;
    }

    public IMXCall getCallWithRoomId(String roomId) {
        for (MXCall call : mCalls.values()) {
            if (TextUtils.equals(call.getRoom().getRoomId(), roomId) && !IMXCall.CALL_STATE_ENDED.equals(call.getCallState())) {
                return call;
            }
        }
        return null;
    }

    public boolean hasActiveCalls() {
        for (MXCall call : mCalls.values()) {
            if (!IMXCall.CALL_STATE_ENDED.equals(call.getCallState())) {
                return true;
            }
        }
        return false;
    }

    private void handleCallEvent(Event event) {
        JsonObject content = event.getContentAsJsonObject();
        if (!content.has("call_id")) {
            return;
        }
        String callId = content.get("call_id").getAsString();
        boolean mine = TextUtils.equals(event.getSender(), mSession.getMyUserId());
        MXCall call = mCalls.get(callId);
        switch (event.type) {
            case Event.EVENT_TYPE_CALL_INVITE:
                if (!mine && call == null) {
                    Room room = mSession.getDataHandler().getRoom(event.roomId, false);
                    if (room == null) {
                        return;
                    }
                    boolean video = content.has("offer") && content.getAsJsonObject("offer").has("sdp")
                            && content.getAsJsonObject("offer").get("sdp").getAsString().contains("m=video");
                    call = new MXCall(mSession, room, callId, true, video);
                    mCalls.put(callId, call);
                    for (IMXCallsManagerListener listener : mListeners) {
                        listener.onIncomingCall(call, null);
                    }
                }
                break;
            case Event.EVENT_TYPE_CALL_ANSWER:
                if (call != null && !mine && !call.isIncoming()) {
                    call.setState(IMXCall.CALL_STATE_CONNECTING);
                    call.setState(IMXCall.CALL_STATE_CONNECTED);
                }
                break;
            case Event.EVENT_TYPE_CALL_HANGUP:
                if (call != null && !mine && !IMXCall.CALL_STATE_ENDED.equals(call.getCallState())) {
                    call.onPeerEnded(IMXCall.END_CALL_REASON_PEER_HANG_UP);
                    for (IMXCallsManagerListener listener : mListeners) {
                        listener.onCallHangUp(call);
                    }
                }
                break;
            default:
                break;
        }
    }
}
