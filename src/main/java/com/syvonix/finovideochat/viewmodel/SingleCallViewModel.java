/*
 * Holds the state of one one-to-one call screen: the call found from an Intent, an id taken from
 * the call's room, and LiveData for call state, mic, speaker and video that the screen's widgets
 * observe and write. restoreCall must succeed before getCall, getRoomId, isVideoCall or the
 * listener methods do anything useful, since until then the call is null and each of them falls
 * back to null, false or no action. The screen stores a listener with setCallListener and then
 * attaches or detaches it on the call with addCallListener and removeCallListener, which both use
 * whichever listener is stored at that moment.
 */
package com.syvonix.finovideochat.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;

import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finovideochat.widget.manager.CallManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.call.IMXCall;
import org.gallarel.androidsdk.call.IMXCallListener;
import org.gallarel.androidsdk.call.MXCallsManager;
import org.gallarel.androidsdk.data.Room;

public final class SingleCallViewModel extends ViewModel {

    @NotNull
    private MutableLiveData<String> callState = new MutableLiveData<>();
    @NotNull
    private MutableLiveData<Boolean> micMuted = new MutableLiveData<>();
    @NotNull
    private MutableLiveData<Boolean> speakerOn = new MutableLiveData<>();
    @NotNull
    private MutableLiveData<Boolean> videoOn = new MutableLiveData<>();

    private MXSession session;
    @Nullable
    private String matrixId;
    @Nullable
    private String callId;
    @Nullable
    private IMXCall call;
    @Nullable
    private String roomId;

    /**
     * removeCallListener hands the call whatever listener is stored at that moment, not
     * necessarily the one addCallListener attached.
     */
    @Nullable
    private IMXCallListener callListener;

    @NotNull
    public final MutableLiveData<String> getCallState() {
        return callState;
    }

    @Nullable
    public final IMXCallListener getCallListener() {
        return this.callListener;
    }

    public final void setCallListener(@Nullable IMXCallListener callListener) {
        this.callListener = callListener;
    }

    /**
     * Looks up the call named by the Intent's "matrixId" and "callId" extras and returns true only
     * when a live session and the call are both found. It returns false early on a null intent, a
     * null or blank matrixId, a missing or non-alive session, a null or blank callId, or no
     * matching call. matrixId, session and callId keep whatever was assigned before an early
     * false; call is overwritten with the search result even when null, and roomId is set only on
     * success.
     */
    public final boolean restoreCall(@Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        boolean justInit = false;
        this.matrixId = intent.getStringExtra("matrixId");
        CharSequence matrixIdText = (CharSequence) this.matrixId;
        if (matrixIdText == null || StringsKt.isBlank(matrixIdText)) {
            justInit = true;
        }
        if (justInit) {
            return false;
        } else {
            // The session comes from the app-wide session manager, keyed by the matrix id.
            this.session = ServiceLocator.getInstance().getSessionManager().getSession(this.matrixId);
            if (this.session != null) {
                MXSession currentSession = this.session;
                // Only an isAlive() result of true lets the lookup continue.
                justInit = Intrinsics.areEqual((Object) (currentSession != null ? currentSession.isAlive() : null), (Object) true);
            } else {
                justInit = false;
            }
            if (justInit) {
                this.callId = intent.getStringExtra("callId");
                CharSequence callIdText = (CharSequence) this.callId;
                // justInit is reused here to mean the call id is missing, so true now leads to
                // returning false.
                justInit = callIdText == null || StringsKt.isBlank(callIdText);
                if (justInit) {
                    return false;
                } else {
                    MXSession activeSession = this.session;
                    IMXCall foundCall;
                    // A missing session, data handler or calls manager yields a null call instead
                    // of an exception.
                    if (activeSession != null) {
                        MXDataHandler dataHandler = activeSession.getDataHandler();
                        if (dataHandler != null) {
                            MXCallsManager callsManager = dataHandler.getCallsManager();
                            if (callsManager != null) {
                                foundCall = callsManager.getCallWithCallId(this.callId);
                            } else {
                                foundCall = null;
                            }
                        } else {
                            foundCall = null;
                        }
                    } else {
                        foundCall = null;
                    }

                    this.call = foundCall;
                    if (this.call == null) {
                        // Logs the requested id beside the id of the call CallManager reports as
                        // active, which may be null.
                        String activeCallId = null;
                        IMXCall activeCall = CallManager.Companion.getActiveSingleCall();
                        if (activeCall != null) {
                            activeCallId = activeCall.getCallId();
                        }

                        AppLogger.logInfo("video", "call is null : " + this.callId + " & " + activeCallId);
                        return false;
                    } else {
                        final IMXCall currentCall = this.call;
                        final Room room;
                        if (currentCall != null) {
                            room = currentCall.getRoom();
                        } else {
                            room = null;
                        }

                        // Stores what RoomSummaryUtils.getOtherMemberId returns for the call's
                        // room and this matrix id; the audio widget passes it to the avatar view.
                        this.roomId = RoomSummaryUtils.getOtherMemberId(room, this.matrixId);
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
    }


    @NotNull
    public final MutableLiveData<Boolean> getMicMuted() {
        return this.micMuted;
    }

    @NotNull
    public final MutableLiveData<Boolean> getSpeakerOn() {
        return this.speakerOn;
    }

    @NotNull
    public final MutableLiveData<Boolean> getVideoOn() {
        return this.videoOn;
    }

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    @Nullable
    public final IMXCall getCall() {
        return this.call;
    }

    /**
     * Does nothing until restoreCall has found a call; set the listener first, since the stored
     * one is what gets attached.
     */
    public final void addCallListener() {
        IMXCall currentCall = this.call;
        if (currentCall != null) {
            currentCall.addListener(this.callListener);
        }

    }

    public final void removeCallListener() {
        IMXCall currentCall = this.call;
        if (currentCall != null) {
            currentCall.removeListener(this.callListener);
        }

    }

    public final boolean isVideoCall() {
        IMXCall currentCall = this.call;
        // False when there is no call; true only when isVideo() reports true.
        return Intrinsics.areEqual((Object) (currentCall != null ? currentCall.isVideo() : null), (Object) true);
    }
}
