// Stand-in for the Matrix client SDK's IMXCall: only the members this project calls.
package org.gallarel.androidsdk.call;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

/** A one-to-one call in a room, signalled with m.call.* room events. */
public interface IMXCall {
    String CALL_STATE_CREATED = "IMXCall.CALL_STATE_CREATED";
    String CALL_STATE_CREATING_CALL_VIEW = "IMXCall.CALL_STATE_CREATING_CALL_VIEW";
    String CALL_STATE_READY = "IMXCall.CALL_STATE_READY";
    String CALL_STATE_WAIT_LOCAL_MEDIA = "IMXCall.CALL_STATE_WAIT_LOCAL_MEDIA";
    String CALL_STATE_WAIT_CREATE_OFFER = "IMXCall.CALL_STATE_WAIT_CREATE_OFFER";
    String CALL_STATE_INVITE_SENT = "IMXCall.CALL_STATE_INVITE_SENT";
    String CALL_STATE_RINGING = "IMXCall.CALL_STATE_RINGING";
    String CALL_STATE_CREATE_ANSWER = "IMXCall.CALL_STATE_CREATE_ANSWER";
    String CALL_STATE_CONNECTING = "IMXCall.CALL_STATE_CONNECTING";
    String CALL_STATE_CONNECTED = "IMXCall.CALL_STATE_CONNECTED";
    String CALL_STATE_ENDED = "IMXCall.CALL_STATE_ENDED";

    String CALL_ERROR_USER_NOT_RESPONDING = "IMXCall.CALL_ERROR_USER_NOT_RESPONDING";
    String CALL_ERROR_ICE_FAILED = "IMXCall.CALL_ERROR_ICE_FAILED";
    String CALL_ERROR_CAMERA_INIT_FAILED = "IMXCall.CALL_ERROR_CAMERA_INIT_FAILED";
    String CALL_ERROR_CALL_INIT_FAILED = "IMXCall.CALL_ERROR_CALL_INIT_FAILED";

    int END_CALL_REASON_UNDEFINED = -1;
    int END_CALL_REASON_PEER_HANG_UP = 0;
    int END_CALL_REASON_PEER_HANG_UP_ELSEWHERE = 1;
    int END_CALL_REASON_USER_HIMSELF = 2;

    String getCallId();

    Room getRoom();

    MXSession getSession();

    boolean isIncoming();

    boolean isVideo();

    String getCallState();

    long getCallElapsedTime();

    /** Builds the call's view (local and remote video for a video call); the call then becomes ready. */
    void createCallView();

    void placeCall(VideoLayoutConfiguration aLocalVideoPosition);

    void launchIncomingCall(VideoLayoutConfiguration aLocalVideoPosition);

    void answer();

    void hangup(String reason);

    void addListener(IMXCallListener callListener);

    void removeListener(IMXCallListener callListener);

    void setVisibility(int visibility);

    boolean isVideoRecordingMuted();

    boolean muteVideoRecording(boolean isVideoMuted);

    boolean switchRearFrontCamera();

    void updateLocalVideoRendererPosition(VideoLayoutConfiguration aLocalVideoPosition);
}
