// Stand-in for the Matrix client SDK's CryptoRestClient: only the members this project calls.
package org.gallarel.androidsdk.rest.client;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.crypto.data.MXUsersDevicesMap;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.gallarel.androidsdk.stub.ServerCall;
import org.gallarel.androidsdk.util.JsonUtils;

/** Device-to-device messages. */
public class CryptoRestClient {
    private final HomeServerConnectionConfig mConfig;

    public CryptoRestClient(HomeServerConnectionConfig hsConfig) {
        mConfig = hsConfig;
    }

    /** Sends a to-device event of a type to the given users' devices ("*": all of them). */
    public void sendToDevice(String eventType, MXUsersDevicesMap<?> contentMap, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            JsonObject messages = new JsonObject();
            for (String userId : contentMap.getUserIds()) {
                for (String deviceId : contentMap.getUserDeviceIds(userId)) {
                    messages.add(userId, JsonUtils.getGson().toJsonTree(contentMap.getObject(deviceId, userId)));
                }
            }
            InProcessHomeserver.forUri(mConfig.getHomeserverUri()).sendToDevice(mConfig.getCredentials().accessToken, eventType, messages);
            return null;
        }, callback);
    }
}
