// Stand-in for the Matrix client SDK's ProfileRestClient: only the members this project calls.
package org.gallarel.androidsdk.rest.client;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.gallarel.androidsdk.stub.ServerCall;

/** Reads and changes user profiles. */
public class ProfileRestClient {
    private final HomeServerConnectionConfig mConfig;

    public ProfileRestClient(HomeServerConnectionConfig hsConfig) {
        mConfig = hsConfig;
    }

    private InProcessHomeserver server() {
        return InProcessHomeserver.forUri(mConfig.getHomeserverUri());
    }

    private String token() {
        return mConfig.getCredentials().accessToken;
    }

    public void displayname(String userId, ApiCallback<String> callback) {
        ServerCall.run(() -> server().getProfile(userId).displayname, callback);
    }

    public void avatarUrl(String userId, ApiCallback<String> callback) {
        ServerCall.run(() -> server().getProfile(userId).avatar_url, callback);
    }

    public void getProfile(String userId, ApiCallback<User> callback) {
        ServerCall.run(() -> server().getProfile(userId), callback);
    }

    public void updateDisplayname(String newName, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            server().setDisplayName(token(), newName);
            return null;
        }, callback);
    }

    public void updateAvatarUrl(String newUrl, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            server().setAvatarUrl(token(), newUrl);
            return null;
        }, callback);
    }
}
