// Stand-in for the Matrix client SDK's LoginRestClient: only the members this project calls.
package org.gallarel.androidsdk.rest.client;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.login.LoginUser;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.gallarel.androidsdk.stub.ServerCall;
import org.gallarel.androidsdk.stub.ServerError;

/** Logs in at the homeserver of a connection config. */
public class LoginRestClient {
    private final HomeServerConnectionConfig mConfig;
    private final String mClientName;

    public LoginRestClient(HomeServerConnectionConfig hsConfig, String clientName) {
        mConfig = hsConfig;
        mClientName = clientName;
    }

    private InProcessHomeserver server() {
        return InProcessHomeserver.forUri(mConfig.getHomeserverUri());
    }

    /** Logs in by password ("pwd"), by a token of the server ("token") or by SMS code ("sms"); other types are refused. */
    public void loginKong(LoginUser user, ApiCallback<Credentials> callback, String description) {
        ServerCall.run(() -> login(user), callback);
    }

    public void loginKongWithoutRetry(LoginUser user, ApiCallback<Credentials> callback, String description) {
        ServerCall.run(() -> login(user), callback);
    }

    public void loginAnonymous(String deviceName, ApiCallback<Credentials> callback, String description) {
        ServerCall.run(() -> server().loginAnonymous(deviceName), callback);
    }

    private Credentials login(LoginUser user) {
        if ("token".equals(user.type)) {
            return server().loginWithToken(user.token, user.deviceId);
        }
        if ("pwd".equals(user.type) || "password".equals(user.type)) {
            return server().login(user.userId, user.password, user.deviceId);
        }
        if ("sms".equals(user.type)) {
            return server().loginWithSms(user.phone, user.code, user.deviceId);
        }
        throw new ServerError(400, "M_UNKNOWN", "Unknown login type " + user.type);
    }
}
