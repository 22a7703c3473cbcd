package com.syvonix.finochat.repository.matrix;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.syvonix.finochat.repository.ActivityTracker;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.crypto.IncomingRoomKeyRequest;
import org.gallarel.androidsdk.crypto.IncomingRoomKeyRequestCancellation;
import org.gallarel.androidsdk.crypto.MXCrypto;
import org.gallarel.androidsdk.crypto.data.MXDeviceInfo;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the room key requests that other devices send to this session's crypto. Requests are
 * queued per user and device. A verified device gets the keys at once, a blocked one is ignored;
 * for any other device the user is asked, in the activity in front, whether to share. While the
 * app has no activity in front the requests wait until {@link #onAppResumed()}.
 */
public class RoomKeyRequestHandler {
    private static final String LOG_TAG = "RoomKeyRequestHandler";

    private static final RoomKeyRequestHandler instance = new RoomKeyRequestHandler();

    // userId -> deviceId -> pending requests, in arrival order
    private final Map<String, Map<String, List<IncomingRoomKeyRequest>>> pendingRequests = new LinkedHashMap<>();

    // the dialog shown for currentUserId / currentDeviceId
    private AlertDialog currentDialog;
    private String currentUserId;
    private String currentDeviceId;

    private RoomKeyRequestHandler() {
    }

    public static RoomKeyRequestHandler getInstance() {
        return instance;
    }

    /** A device asks for a room key. */
    public synchronized void handleRequest(IncomingRoomKeyRequest request) {
        AppLogger.logInfo(LOG_TAG, "room key request " + request.mRequestId + " from " + request.mUserId + ":" + request.mDeviceId);
        Map<String, List<IncomingRoomKeyRequest>> byDevice = pendingRequests.get(request.mUserId);
        if (byDevice == null) {
            byDevice = new LinkedHashMap<>();
            pendingRequests.put(request.mUserId, byDevice);
        }
        List<IncomingRoomKeyRequest> requests = byDevice.get(request.mDeviceId);
        if (requests == null) {
            requests = new ArrayList<>();
            byDevice.put(request.mDeviceId, requests);
        }
        for (IncomingRoomKeyRequest pending : requests) {
            if (TextUtils.equals(pending.mRequestId, request.mRequestId)) {
                // the same request sent again
                return;
            }
        }
        requests.add(request);
        processNextRequest();
    }

    /** A device withdraws a room key request. */
    public synchronized void handleCancellation(IncomingRoomKeyRequestCancellation cancellation) {
        AppLogger.logInfo(LOG_TAG, "room key request cancelled " + cancellation.mRequestId + " from " + cancellation.mUserId + ":" + cancellation.mDeviceId);
        Map<String, List<IncomingRoomKeyRequest>> byDevice = pendingRequests.get(cancellation.mUserId);
        if (byDevice == null) {
            return;
        }
        List<IncomingRoomKeyRequest> requests = byDevice.get(cancellation.mDeviceId);
        if (requests == null) {
            return;
        }
        Iterator<IncomingRoomKeyRequest> it = requests.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().mRequestId, cancellation.mRequestId)) {
                it.remove();
            }
        }
        if (requests.isEmpty()) {
            removeDevice(cancellation.mUserId, cancellation.mDeviceId);
            if (TextUtils.equals(cancellation.mUserId, currentUserId) && TextUtils.equals(cancellation.mDeviceId, currentDeviceId)) {
                // nothing left to ask about for this device
                dismissDialog();
                processNextRequest();
            }
        }
    }

    /** An activity came to the front: the requests that waited for one can be asked about now. */
    public synchronized void onAppResumed() {
        processNextRequest();
    }

    private void processNextRequest() {
        while (currentDialog == null && !pendingRequests.isEmpty()) {
            Map.Entry<String, Map<String, List<IncomingRoomKeyRequest>>> userEntry = pendingRequests.entrySet().iterator().next();
            if (userEntry.getValue().isEmpty()) {
                pendingRequests.remove(userEntry.getKey());
                continue;
            }
            final String userId = userEntry.getKey();
            final String deviceId = userEntry.getValue().keySet().iterator().next();

            MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
            final MXCrypto crypto = session != null ? session.getCrypto() : null;
            if (crypto == null) {
                // no crypto to answer with: the requests are dropped
                AppLogger.logError(LOG_TAG, "no crypto, dropping the room key requests of " + userId + ":" + deviceId);
                removeDevice(userId, deviceId);
                continue;
            }

            MXDeviceInfo device = crypto.getDeviceInfo(userId, deviceId);
            int verified = device != null ? device.mVerified : MXDeviceInfo.DEVICE_VERIFICATION_UNKNOWN;
            if (verified == MXDeviceInfo.DEVICE_VERIFICATION_VERIFIED) {
                answer(userId, deviceId, true);
                continue;
            }
            if (verified == MXDeviceInfo.DEVICE_VERIFICATION_BLOCKED) {
                answer(userId, deviceId, false);
                continue;
            }
            if (verified == MXDeviceInfo.DEVICE_VERIFICATION_UNKNOWN) {
                // the device is now known, though not verified
                crypto.setDeviceVerification(MXDeviceInfo.DEVICE_VERIFICATION_UNVERIFIED, deviceId, userId, null);
            }

            Activity activity = ActivityTracker.getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                // asked once an activity is resumed
                return;
            }
            showDialog(activity, crypto, userId, deviceId);
        }
    }

    private void showDialog(Activity activity, final MXCrypto crypto, final String userId, final String deviceId) {
        currentUserId = userId;
        currentDeviceId = deviceId;
        currentDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.room_key_request_title)
                .setMessage(activity.getString(R.string.room_key_request_message, userId, deviceId))
                .setPositiveButton(R.string.room_key_request_verify_and_share, (dialog, which) ->
                        crypto.setDeviceVerification(MXDeviceInfo.DEVICE_VERIFICATION_VERIFIED, deviceId, userId,
                                new SimpleApiCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void info) {
                                        onDialogAnswered(userId, deviceId, true);
                                    }
                                }))
                .setNeutralButton(R.string.room_key_request_share_without_verifying, (dialog, which) ->
                        onDialogAnswered(userId, deviceId, true))
                .setNegativeButton(R.string.room_key_request_ignore, (dialog, which) ->
                        onDialogAnswered(userId, deviceId, false))
                .setCancelable(false)
                .create();
        currentDialog.show();
    }

    private synchronized void onDialogAnswered(String userId, String deviceId, boolean share) {
        currentDialog = null;
        currentUserId = null;
        currentDeviceId = null;
        answer(userId, deviceId, share);
        processNextRequest();
    }

    /** Shares the keys with, or ignores, every pending request of the device. */
    private void answer(String userId, String deviceId, boolean share) {
        List<IncomingRoomKeyRequest> requests = removeDevice(userId, deviceId);
        if (requests == null) {
            return;
        }
        for (IncomingRoomKeyRequest request : requests) {
            Runnable action = share ? request.mShare : request.mIgnore;
            AppLogger.logInfo(LOG_TAG, (share ? "sharing" : "ignoring") + " room key request " + request.mRequestId);
            if (action != null) {
                action.run();
            }
        }
    }

    private List<IncomingRoomKeyRequest> removeDevice(String userId, String deviceId) {
        Map<String, List<IncomingRoomKeyRequest>> byDevice = pendingRequests.get(userId);
        if (byDevice == null) {
            return null;
        }
        List<IncomingRoomKeyRequest> requests = byDevice.remove(deviceId);
        if (byDevice.isEmpty()) {
            pendingRequests.remove(userId);
        }
        return requests;
    }

    private void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        currentDialog = null;
        currentUserId = null;
        currentDeviceId = null;
    }
}
