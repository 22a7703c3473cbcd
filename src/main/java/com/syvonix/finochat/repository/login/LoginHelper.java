/*
 * Logs a user in against a home server and returns a HomeServerConnectionConfig that carries the
 * resulting credentials. Each public login method builds a config from the server URL and sends a
 * LoginRestClient request. It wraps the caller's callback in an adapter that turns the Credentials
 * on success into that same config and passes every error through unchanged. login and
 * loginAnonymously also register an MXSession with the shared session manager through addSession.
 * loginWithCredentials only attaches the credentials and hands the config back.
 */
package com.syvonix.finochat.repository.login;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonix.finochat.repository.swan.SwanConfig;
import com.syvonix.finochat.repository.login.request.LoginRequest;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.AppUtils;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.client.LoginRestClient;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.login.LoginUser;

public class LoginHelper {

    /**
     * Password login that always uses loginKong, the variant login picks when useRetry is true,
     * and never goes through addSession.
     */
    public void loginWithCredentials(final Context context, LoginRequest loginRequest, String serverUrl, final String clientName, final boolean useRetry,
                          final SimpleApiCallback<HomeServerConnectionConfig> callback) {

        // Built before the adapter so the final local can be captured and filled with credentials
        // once the request succeeds.
        final HomeServerConnectionConfig config = buildConfig(serverUrl);

        SimpleApiCallback simpleApiCallback = new SimpleApiCallback() {
            @Override
            public void onSuccess(Object info) {
                // The raw callback receives Object, so the cast assumes the client delivers
                // Credentials; any other type throws ClassCastException here.
                handleCredentials((Credentials) info);
            }

            public void handleCredentials(Credentials info) {
                // The caller gets back the same config instance, now holding the credentials, with
                // no session created for it.
                config.setCredentials(info);
                callback.onSuccess(config);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onMatrixError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onUnexpectedError(e);
            }
        };

        // The device id is read through the session manager's context, not the context passed in.
        String deviceId = AppUtils.getAndroidId(ServiceLocator.getInstance().getSessionManager().getContext());
        String deviceName = AppUtils.getDeviceInfoJson();

        // The third argument is the token slot (the token branch of login fills it), so it stays
        // null for password mode.
        LoginUser user = new LoginUser(loginRequest.getUserId(), loginRequest.getPassword(), null, "pwd", "Android",
                loginRequest.getClientType(), loginRequest.getAccountType());

        // The device info JSON is sent as the display name, so the server sees device details
        // rather than a user-chosen name.
        user.deviceId = deviceId;
        user.displayName = deviceName;
        user.organization = loginRequest.getOrganization();

        LoginRestClient loginRestClient = new LoginRestClient(config, clientName);
        loginRestClient.loginKong(user, simpleApiCallback, "loginWithUserId : " + user.userId);
    }

    /**
     * Anonymous login takes the device name from the caller instead of the device info JSON, and
     * on success goes through addSession like login.
     */
    public void loginAnonymously(final Context context, String serverUrl, final String clientName, final String deviceName,
                                 final SimpleApiCallback<HomeServerConnectionConfig> callback) {
        final HomeServerConnectionConfig config = buildConfig(serverUrl);
        SimpleApiCallback simpleApiCallback = new SimpleApiCallback() {
            @Override
            public void onSuccess(Object info) {
                handleCredentials((Credentials) info);
            }

            public void handleCredentials(Credentials info) {
                addSession(context, info, config, callback);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onMatrixError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onUnexpectedError(e);
            }
        };
        LoginRestClient loginRestClient = new LoginRestClient(config, clientName);
        loginRestClient.loginAnonymous(deviceName, simpleApiCallback, "loginAnonymous:" + deviceName);
    }

    /**
     * Chooses the request by loginMode, compared case-insensitively, so "PWD" takes the password
     * branch; the modes are "pwd", "token" and "sms".
     */
    public void login(final Context context, LoginRequest loginRequest, String serverUrl, final String clientName,
                      final boolean useRetry, final SimpleApiCallback<HomeServerConnectionConfig> callback) {
        final HomeServerConnectionConfig config = buildConfig(serverUrl);

        SimpleApiCallback simpleApiCallback = new SimpleApiCallback() {
            @Override
            public void onSuccess(Object info) {
                handleCredentials((Credentials) info);
            }

            public void handleCredentials(Credentials info) {
                AppLogger.logError(SwanConfig.Companion.getAccountType(), "账号体系 - 登录：登录成功");
                // Registers or reuses the session before the caller's onSuccess fires; addSession
                // can still report M_FORBIDDEN if the credentials lack a userId.
                addSession(context, info, config, callback);
            }

            @Override
            public void onNetworkError(Exception e) {
                AppLogger.logDebug(SwanConfig.Companion.getAccountType(), "账号体系 - 登录：登录失败 onNetworkError " + e.toString());
                callback.onNetworkError(e);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                AppLogger.logDebug(SwanConfig.Companion.getAccountType(), "账号体系 - 登录：登录失败 onMatrixError " + e.mErrorBodyAsString);
                callback.onMatrixError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                AppLogger.logDebug(SwanConfig.Companion.getAccountType(), "账号体系 - 登录：登录失败 onUnexpectedError " + e.toString());
                callback.onUnexpectedError(e);
            }
        };

        String deviceId = AppUtils.getAndroidId(ServiceLocator.getInstance().getSessionManager().getContext());
        String deviceName = AppUtils.getDeviceInfoJson();

        if (loginRequest.getLoginMode().equalsIgnoreCase("pwd")) {
            AppLogger.logError(SwanConfig.Companion.getAccountType(), "账号体系 - 登录：登录模式 密码登录");
            LoginUser user = new LoginUser(loginRequest.getUserId(), loginRequest.getPassword(), null, "pwd", "Android",
                    loginRequest.getClientType(), loginRequest.getAccountType());
            user.deviceId = deviceId;
            user.displayName = deviceName;
            user.organization = loginRequest.getOrganization();

            LoginRestClient loginRestClient = new LoginRestClient(config, clientName);

            // Both variants get the same adapter and log label, so the retry choice changes only
            // how the client sends the request.
            if (useRetry) {
                loginRestClient.loginKong(user, simpleApiCallback, "loginWithUserId : " + user.userId);
            } else {
                loginRestClient.loginKongWithoutRetry(user, simpleApiCallback, "loginWithUserId : " + user.userId);
            }
        } else if (loginRequest.getLoginMode().equalsIgnoreCase("token")) {
            AppLogger.logError(SwanConfig.Companion.getAccountType(), "账号体系 - 登录：登录模式 token登录");
            // Token mode sends an empty user id and password with the token in the third slot, and
            // unlike the other modes sets no organization.
            LoginUser user = new LoginUser("", "", loginRequest.getToken(), "token", "Android",
                    loginRequest.getClientType(), loginRequest.getAccountType());
            user.deviceId = deviceId;
            user.displayName = deviceName;

            LoginRestClient loginRestClient = new LoginRestClient(config, clientName);
            if (useRetry) {
                loginRestClient.loginKong(user, simpleApiCallback, "loginWithUserToken : " + loginRequest.getToken());
            } else {
                loginRestClient.loginKongWithoutRetry(user, simpleApiCallback, "loginWithUserToken : " + loginRequest.getToken());
            }

        } else if (loginRequest.getLoginMode().equalsIgnoreCase("sms")) {
            AppLogger.logError(SwanConfig.Companion.getAccountType(), "账号体系 - 登录：登录模式 sms登录");
            // SMS uses the longer constructor that carries the phone, verify code and token, and
            // passes the mode string itself as the login type.
            LoginUser user = new LoginUser("", "", loginRequest.getPhone(), loginRequest.getVerifyCode(), loginRequest.getToken(),
                    loginRequest.getLoginMode(), "Android", loginRequest.getClientType(), loginRequest.getAccountType());
            user.deviceId = deviceId;
            user.displayName = deviceName;
            user.organization = loginRequest.getOrganization();
            user.account_type = loginRequest.getAccountType();

            LoginRestClient loginRestClient = new LoginRestClient(config, clientName);
            if (useRetry) {
                loginRestClient.loginKong(user, simpleApiCallback, "loginWithSms : " + loginRequest.getToken());
            } else {
                loginRestClient.loginKongWithoutRetry(user, simpleApiCallback, "loginWithSms : " + loginRequest.getToken());
            }
        } else {
            // An unsupported mode sends no request; the error reaches the caller synchronously,
            // before this method returns.
            AppLogger.logDebug(SwanConfig.Companion.getAccountType(), "账号体系 - 登录：登录模式 不支持的登录方式");
            callback.onUnexpectedError(new Exception("不支持的登录方式"));
        }
    }

    /**
     * Attaches credentials to the config and adds a session only when no existing session has the
     * same userId and home server; it calls onSuccess whether or not a session was added.
     */
    private void addSession(final Context context, Credentials info, HomeServerConnectionConfig config,
                            SimpleApiCallback<HomeServerConnectionConfig> callback) {

        String userId = info.userId;
        String homeServer = info.homeServer;

        boolean userExists = false;
        // Null or empty userId is reported as M_FORBIDDEN, and the config keeps no credentials and
        // no session is created.
        if (TextUtils.isEmpty(userId)) {
            MatrixError error = new MatrixError("M_FORBIDDEN", "userId is empty");
            callback.onMatrixError(error);
            return;
        }

        Iterable<MXSession> sessions = ServiceLocator.getInstance().getSessionManager().getSessions();
        // The loop never breaks; |= keeps the flag true once any session matches. Example: a
        // stored session (@a, hs1) and incoming (@a, hs2) leave the flag false, so a second
        // session is created.
        for (MXSession session : sessions) {
            Credentials credentials = session.getCredentials();
            // TextUtils.equals treats two nulls as equal, so a null homeServer matches a session
            // whose homeServer is also null.
            userExists |= TextUtils.equals(userId, credentials.userId)
                    && TextUtils.equals(homeServer, credentials.homeServer);
        }

        // Only register a new session when this user on this home server has none yet
        config.setCredentials(info);
        if (!userExists) {
            // createSession reads the config, which is why setCredentials runs before this check
            // rather than inside it.
            MXSession session = ServiceLocator.getInstance().getSessionManager().createSession(config);
            ServiceLocator.getInstance().getSessionManager().addSession(session);
        }
        callback.onSuccess(config);
    }

    /**
     * The pinned fingerprints and the pin flag come from the static FinoChatClient.mOptions, so
     * every config built here shares those settings.
     */
    public HomeServerConnectionConfig buildConfig(String matrixUrl) {
        return new HomeServerConnectionConfig(
                Uri.parse(matrixUrl),
                Uri.parse("https://vector.im"),
                null,
                FinoChatClient.mOptions.getAllowedFingerprints(),
                FinoChatClient.mOptions.isPin());
    }
}
