// Stand-in for the Matrix client SDK's RoomsRestClient: only the members this project calls.
package org.gallarel.androidsdk.rest.client;

import com.google.gson.JsonElement;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.gallarel.androidsdk.stub.ServerCall;
import org.gallarel.androidsdk.util.JsonUtils;

/** Room requests that go straight to the homeserver. */
public class RoomsRestClient {
    private final HomeServerConnectionConfig mConfig;

    public RoomsRestClient(HomeServerConnectionConfig hsConfig) {
        mConfig = hsConfig;
    }

    private InProcessHomeserver server() {
        return InProcessHomeserver.forUri(mConfig.getHomeserverUri());
    }

    private String token() {
        return mConfig.getCredentials().accessToken;
    }

    public void removeTag(String roomId, String tag, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            server().removeRoomTag(token(), roomId, tag);
            return null;
        }, callback);
    }

    public void addTag(String roomId, String tag, Double order, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            server().setRoomTag(token(), roomId, tag, order);
            return null;
        }, callback);
    }

    /** Moves the read receipt (and marker) to an event. */
    public void sendReadMarker(String roomId, String readMarkerEventId, String readReceiptEventId, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            String eventId = readReceiptEventId != null ? readReceiptEventId : readMarkerEventId;
            if (eventId != null) {
                server().sendReceipt(token(), roomId, eventId);
            }
            return null;
        }, callback);
    }

    public void sendStateEvent(String roomId, String eventType, String stateKey, Object content, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            JsonElement json = content instanceof JsonElement ? (JsonElement) content : JsonUtils.getGson().toJsonTree(content);
            server().sendStateEvent(token(), roomId, eventType, stateKey, json);
            return null;
        }, callback);
    }

    public void updatePowerLevels(String roomId, PowerLevels powerLevels, ApiCallback<Void> callback) {
        sendStateEvent(roomId, "m.room.power_levels", "", powerLevels, callback);
    }
}
