// Stand-in for the Matrix client SDK's MXCrypto: only the members this project calls.
package org.gallarel.androidsdk.crypto;

import android.util.Base64;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.crypto.data.MXDeviceInfo;
import org.gallarel.androidsdk.crypto.data.MXUsersDevicesMap;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.stub.ServerCall;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session's end-to-end crypto state: device verification and the room keys. The in-process
 * homeserver carries no Olm/Megolm sessions, so there are no room keys to export or import.
 */
public class MXCrypto {
    /** Told of room key requests from other devices. */
    public interface IRoomKeysRequestListener {
        void onRoomKeyRequest(IncomingRoomKeyRequest request);

        void onRoomKeyRequestCancellation(IncomingRoomKeyRequestCancellation request);
    }

    private final MXSession mSession;
    private final MXUsersDevicesMap<MXDeviceInfo> mDevices = new MXUsersDevicesMap<>();
    private final List<IRoomKeysRequestListener> mRoomKeysRequestListeners = new CopyOnWriteArrayList<>();

    public MXCrypto(MXSession session) {
        mSession = session;
    }

    private final java.util.Set<String> mRequestedSessionIds = new java.util.HashSet<>();

    /**
     * Asks the user's other devices again for the room key of an event that could not be
     * decrypted; a session id is asked for once until its key arrives.
     */
    public synchronized boolean requestKeysForEvent(org.gallarel.androidsdk.rest.model.Event event) {
        com.google.gson.JsonObject content = event.getWireContent() != null && event.getWireContent().isJsonObject()
                ? event.getWireContent().getAsJsonObject() : null;
        String sessionId = content != null && content.has("session_id") ? content.get("session_id").getAsString() : null;
        return sessionId != null && mRequestedSessionIds.add(sessionId);
    }

    public void addRoomKeysRequestListener(IRoomKeysRequestListener listener) {
        if (listener != null && !mRoomKeysRequestListeners.contains(listener)) {
            mRoomKeysRequestListeners.add(listener);
        }
    }

    public void removeRoomKeysRequestListener(IRoomKeysRequestListener listener) {
        mRoomKeysRequestListeners.remove(listener);
    }

    public void setDeviceVerification(int verificationStatus, String deviceId, String userId, ApiCallback<Void> callback) {
        MXDeviceInfo device = mDevices.getObject(deviceId, userId);
        if (device == null) {
            device = new MXDeviceInfo(deviceId);
            device.userId = userId;
            mDevices.setObject(device, userId, deviceId);
        }
        device.mVerified = verificationStatus;
        if (callback != null) {
            ServerCall.post(() -> callback.onSuccess(null));
        }
    }

    public MXDeviceInfo getDeviceInfo(String userId, String deviceId) {
        return mDevices.getObject(deviceId, userId);
    }

    /**
     * Exports the room keys (a JSON list, empty here), sealed with the password: base64 of a random
     * salt and the list under AES-GCM with a key derived from the password and the salt.
     */
    public void exportRoomKeys(String password, ApiCallback<byte[]> callback) {
        try {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, password, salt).doFinal("[]".getBytes(StandardCharsets.UTF_8));
            byte[] export = Base64.encode(ByteBuffer.allocate(16 + sealed.length).put(salt).put(sealed).array(), Base64.DEFAULT);
            ServerCall.post(() -> callback.onSuccess(export));
        } catch (GeneralSecurityException e) {
            ServerCall.post(() -> callback.onUnexpectedError(e));
        }
    }

    /** Imports an export of exportRoomKeys; it opens only with the password it was sealed with. */
    public void importRoomKeys(byte[] roomKeysAsArray, String password, ApiCallback<Void> callback) {
        try {
            byte[] export = Base64.decode(roomKeysAsArray, Base64.DEFAULT);
            cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOf(export, 16)).doFinal(export, 16, export.length - 16);
            ServerCall.post(() -> callback.onSuccess(null));
        } catch (AEADBadTagException e) {
            ServerCall.post(() -> callback.onUnexpectedError(new Exception("Authentication check failed: incorrect password?")));
        } catch (GeneralSecurityException | RuntimeException e) {
            ServerCall.post(() -> callback.onUnexpectedError(e));
        }
    }

    private static Cipher cipher(int mode, String password, byte[] salt) throws GeneralSecurityException {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, salt, 0, 12));
        return cipher;
    }
}
