/*
 * Implements the SDK's account operations: SMS codes, registration, availability checks, password
 * reset, several login flows, logout, cache size and notification settings. Network calls go
 * through the Retrofit service from ApiClient on the RxJava io scheduler. Results come back on the
 * Android main thread through a FinoCallBack, with HTTP statuses and exceptions mapped to numeric
 * error codes. Each login flow builds a LoginRequest for the shared LoginHelper and, on success,
 * registers the returned HomeServerConnectionConfig with the session manager and then fetches the
 * organisation profile, which may schedule a change-password dialog. Under the isSwan feature with
 * the RETAIL app type, login runs logout() first, and logout tears down caches, services and
 * preferences in a fixed order.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.ActivityTracker;
import com.syvonix.finochat.repository.AppSettings;
import com.syvonix.finochat.repository.CacheManager;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.repository.StringCache;
import com.syvonix.finochat.repository.login.LoginHelper;
import com.syvonix.finochat.repository.login.SharedPrefsConnectionStore;
import com.syvonix.finochat.repository.login.request.LoginRequest;
import com.syvonix.finochat.repository.login.store.AppletSessionStore;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.repository.upload.FileUploadService;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.IAccountManager;
import com.syvonix.finochat.services.AccountType;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.model.account.PasswordExistRep;
import com.syvonix.finochat.model.account.PhoneVerify;
import com.syvonix.finochat.model.account.Register;
import com.syvonix.finochat.model.account.ResetPassword;
import com.syvonix.finochat.model.account.RsaPublicKeyRsp;
import com.syvonix.finochat.model.contact.profile.ProfileResp;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.AppUtils;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.HashUtils;
import com.syvonix.finochat.util.RsaEncryptor;
import com.syvonix.finochat.util.SessionCleaner;
import com.syvonix.finowalletapi.WalletService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

import retrofit2.Response;

/**
 * The CheckResult lint check is suppressed for the class; the Disposables returned by its
 * subscribe calls are not kept. The Route path lets ARouter resolve this implementation from that
 * string.
 */
@SuppressLint("CheckResult")
@Route(path = "/finchat/accountManager")
public class AccountManagerImpl implements IAccountManager {
    /**
     * One LoginHelper is shared by the password, SMS, token, anonymous and credential-only flows,
     * and each of them passes its own callback into it.
     */
    private LoginHelper loginHelper = new LoginHelper();

    @Override
    public void getRegisterSms(final BaseActivity activity, String phone, final FinoCallBack<Void> callBack) {
        // Requests an SMS code for the phone number. Unlike accountRegister, this chain is not
        // composed with activity.bindToLifecycle(), so the callback still runs after the activity
        // has finished.
        ApiClient.createService().requestSmsCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Response<Void> response) -> {
                    int respCode = response.code();
                    // Maps the HTTP status as follows: 200 succeeds with null, 429 (too many
                    // requests) gives code 3 and 400 gives code 10005. Any other status is logged
                    // and gives code 1 with the status appended, so a 500 produces the
                    // unknown-error text followed by "500".
                    switch (respCode) {
                        case 429:
                            callBack.onError(3, "请求过于频繁，请稍后再试");
                            break;
                        case 200:
                            callBack.onSuccess(null);
                            break;
                        case 400:
                            callBack.onError(10005, "请输入正确的手机号");
                            break;
                        default:
                            AppLogger.logVerbose("AccountManagerImpl", response.toString());
                            callBack.onError(1, "未知错误: " + response.code());
                            break;
                    }
                }, (Throwable throwable) -> {
                    // Every transport failure maps to code 2 with the same fixed network-error
                    // message, whatever the throwable's type.
                    AppLogger.logVerbose("AccountManagerImpl", throwable.getMessage());
                    throwable.printStackTrace();
                    callBack.onError(2, "网络错误，请检查网络");
                });
    }

    @Override
    public void accountRegister(final BaseActivity activity, String username, String password, String phone, String smsCode, final FinoCallBack<Void> callBack) {
        // The username is passed in both the second and third positions of the Register
        // constructor, and the SMS code and password follow it.
        Register registerParams = new Register(phone, username, username, smsCode, password);
        ApiClient.createService().registerUser(registerParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe((Response<Void> response) -> {
                    int respCode = response.code();
                    switch (respCode) {
                        case 200:
                            callBack.onSuccess(null);
                            break;
                        case 404:
                            callBack.onError(1, "注册失败");
                            break;
                        // For statuses other than 200 and 404, the error body is read as JSON and
                        // its "error" field becomes the message. If reading or parsing throws, for
                        // example on a non-JSON body, RxJava routes the exception from this
                        // consumer to the error consumer, which reports code 2.
                        default:
                            AppLogger.logVerbose("AccountManagerImpl", response.toString());
                            ResponseBody error = response.errorBody();
                            JSONObject jsonObject = new JSONObject(error.string());
                            callBack.onError(1, jsonObject.get("error").toString());
                            break;
                    }
                }, (Throwable throwable) -> {
                    AppLogger.logVerbose("AccountManagerImpl", throwable.getMessage());
                    throwable.printStackTrace();
                    callBack.onError(2, "网络错误，请检查网络");
                });
    }

    @Override
    public void getCacheSize(Context context, final FinoCallBack<Long> callBack) {
        // With no session, only the CacheManager size is reported, synchronously. With a session,
        // the media cache size is computed asynchronously and the CacheManager size is added to
        // it.
        MXSession session = ServiceLocator.getInstance().getSessionManager().getSession();
        if (session == null) {
            Long totalSize = CacheManager.getCacheSize(context);
            callBack.onSuccess(totalSize);
            return;
        }

        MXMediasCache mediasCache = session.getMediasCache();
        mediasCache.getCachesSize(context, new SimpleApiCallback<Long>() {
            @Override
            public void onSuccess(Long totalSize) {
                onCacheSize(totalSize);
            }

            // Adds the CacheManager size to the media total, so 4 MB of media plus 1 MB elsewhere
            // reports 5 MB, and delivers the sum on the main thread. No subscribeOn is given, so
            // the map runs on whatever thread invokes onSuccess.
            public void onCacheSize(Long totalSize) {
                Observable.just(totalSize)
                        .map(size -> size + CacheManager.getCacheSize(context))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callBack::onSuccess);
            }
        });
    }

    @Override
    public void clearCacheSize(Context context, final FinoCallBack<Void> callBack) {
        // Runs on the io scheduler. The placeholder item is emitted first and reaches the callback
        // on the main thread as onProgress(0, null); clearing and onComplete follow, and
        // onComplete becomes onSuccess(null).
        Observable.create((ObservableEmitter<Object> emitter) -> {
            emitter.onNext(new Object());
            MXSession session = ServiceLocator.getInstance().getSessionManager().getSession();
            // When there is no session, the emitter returns without calling onComplete. Neither
            // the media cache nor CacheManager is cleared in that case, and the callback only
            // receives the progress call.
            if (session == null) {
                return;
            }

            MXMediasCache mediasCache = session.getMediasCache();
            mediasCache.clear();

            CacheManager.clearCache(context);

            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> callBack.onProgress(0, null),
                        (Throwable throwable) -> callBack.onError(0, "Clear cache throws exception:" + throwable),
                        () -> callBack.onSuccess(null));
    }

    @Override
    public void login(String userName, String password, FinoCallBack callBack) throws IllegalArgumentException {
        // Passes a null accountName. The chain ends in the five-argument overload with both
        // accountName and tenant set to null.
        login(userName, password, null, callBack);
    }

    @Override
    public void login(String userName, String password, String accountName, FinoCallBack callBack) throws IllegalArgumentException {
        // Passes a null tenant to the five-argument overload.
        login(userName, password, accountName, null, callBack);
    }

    @Override
    public void login(String userName, String password, String accountName, String tenant, FinoCallBack callBack) throws IllegalArgumentException {
        // Fails immediately with code 10000 when the session manager reports the app key as
        // unverified, so no request is made and no hashing is done.
        if (!FinoChatClient.getInstance().getSessionManager().isAppKeyVerified()) {
            callBack.onError(10000, "appkey校验失败");
            return;
        }

        // encryptPasswordWithSha256 is a Boolean object, and Boolean.TRUE.equals treats null as
        // false. With the setting unset, the password is sent without SHA-256 hashing.
        Boolean ecrypt = FinoChatClient.getInstance().getOptions().getSettings().encryptPasswordWithSha256;
        String newPassword = password;
        if (Boolean.TRUE.equals(ecrypt)) {
            newPassword = HashUtils.sha256(password);
        }

        // Under the isSwan feature, an RSA public key is fetched first. No observeOn is applied,
        // so loginWithPassword is called on an io thread in this branch and on the caller's thread
        // in the else branch.
        if (ChatHelper.getLicenseFeature().isSwan()) {
            // newPassword is reassigned above, so it is not effectively final and cannot be
            // captured by the anonymous observer; this copy can be.
            String finalPassword = newPassword;
            ApiClient.createService().getRsaPublicKey()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<RsaPublicKeyRsp>() {
                        // The Disposable is not stored, so the key request cannot be cancelled
                        // from this class.
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(RsaPublicKeyRsp rsp) {
                            // The password, already SHA-256 hashed if configured, is RSA-encrypted
                            // only when the response's crypto flag is set. Otherwise it is sent as
                            // it is.
                            if (rsp.getCrypto()) {
                                String encryptPwd = RsaEncryptor.encrypt(rsp.getPublicKey(), finalPassword);
                                loginWithPassword(userName, encryptPwd, accountName, tenant, callBack);
                            } else {
                                loginWithPassword(userName, finalPassword, accountName, tenant, callBack);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // If fetching the key fails, login still goes ahead with the password
                            // that has not been RSA-encrypted, rather than reporting an error.
                            loginWithPassword(userName, finalPassword, accountName, tenant, callBack);
                        }
                    });
        } else {
            loginWithPassword(userName, newPassword, accountName, tenant, callBack);
        }
    }

    /**
     * Builds a "pwd" LoginRequest with empty phone, code and token slots, and a null password
     * becomes an empty string. The caller's accountName and tenant are passed through, and either
     * may be null.
     */
    private void loginWithPassword(final String userName, final String password, final String accountName, final String tenant, final FinoCallBack callBack) {
        String appType = ServiceLocator.getInstance().getOptions().getAppType();
        String newPassword = password == null ? "" : password;
        LoginRequest params = new LoginRequest("pwd", userName, newPassword, "", "", "", appType, accountName, tenant);
        // On success, the connection config is registered as a session before the caller hears
        // anything. Network failures map to code 2, and MatrixError and unexpected failures map to
        // code 1.
        SimpleApiCallback<HomeServerConnectionConfig> apiCallback = new SimpleApiCallback<HomeServerConnectionConfig>() {
            @Override
            public void onSuccess(HomeServerConnectionConfig homeServerConnectionConfig) {
                onConnected(homeServerConnectionConfig);
            }

            public void onConnected(HomeServerConnectionConfig config) {
                // In the isSwan RETAIL case the config is also saved to the applet session store,
                // and this happens before the session is added.
                if (ChatHelper.getLicenseFeature().isSwan()) {
                    String curatoType = FinoChatClient.getInstance().getOptions().getAppType();
                    if (AccountType.RETAIL.getValue().equals(curatoType)) {
                        ServiceLocator.getInstance().getSessionManager().getAppletSessionStore().saveConnectionConfig(config);
                    }
                }
                // Wraps the caller's callback so that a null callback is tolerated during session
                // setup; progress steps and errors are forwarded unchanged.
                ServiceLocator.getInstance().getSessionManager().addSession(new FinoCallBack() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (callBack != null) {
                            callBack.onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onProgress(int step, String msg) {
                        if (callBack != null) {
                            callBack.onProgress(step, msg);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The organisation profile is fetched on each successful session add,
                        // separately from the caller's callback. Its result can later trigger the
                        // change-password dialog.
                        fetchOrgProfile(config.getCredentials().userId);
                        if (callBack != null) {
                            if (config.getCredentials() == null) {
                                callBack.onError(1, "");
                            } else {
                                // The caller receives the credentials' payload map, which may be
                                // null, rather than the config or credentials object.
                                Map<String, Object> payload = config.getCredentials().payload != null ? config.getCredentials().payload : null;
                                callBack.onSuccess(payload);
                            }
                        }
                    }
                });
            }

            @Override
            public void onNetworkError(final Exception e) {
                // An SSLException gets a fixed message asking the user to set the device clock to
                // the current time, because certificate validity checks depend on the clock. Other
                // network errors pass on their localized message.
                if (e instanceof SSLException) {
                    callBack.onError(2, "此服务器的证书无效(请尝试修改系统时间为当前时间)");
                } else {
                    callBack.onError(2, e.getLocalizedMessage());
                }
            }

            @Override
            public void onMatrixError(final MatrixError e) {
                callBack.onError(1, e.error);
            }

            @Override
            public void onUnexpectedError(final Exception e) {
                callBack.onError(1, e.getLocalizedMessage());
            }
        };

        Context context = ServiceLocator.getInstance().getSessionManager().getApplicationContext();
        FinoChatOption options = ServiceLocator.getInstance().getOptions();
        // For isSwan with the RETAIL app type, the current session is logged out first and the
        // last LoginHelper argument is false; every other case passes true. The API URL fills both
        // URL arguments.
        if (ChatHelper.getLicenseFeature().isSwan() && AccountType.RETAIL.getValue().equals(appType)) {
            logout();
            loginHelper.login(context, params, options.getApiURL(), options.getApiURL(), false, apiCallback);
        } else {
            loginHelper.login(context, params, options.getApiURL(), options.getApiURL(), true, apiCallback);
        }
    }

    /**
     * Forwards the server's exist flag as the success value. Declaring throws Exception lets the
     * method be called from an RxJava Consumer lambda, whose accept method may throw.
     */
    private static void notifyPasswordExists(final FinoCallBack callBack, final PasswordExistRep response) throws Exception {
        callBack.onSuccess(response.getExist());
    }

    /**
     * The throwable is ignored, and every failure reports code 2 with the fixed network-error
     * message.
     */
    private static void notifyNetworkError(FinoCallBack callBack, Throwable throwable) throws Exception {
        callBack.onError(2, "网络错误，请检查网络");
    }

    @Override
    public void isPasswordExists(String phone, final FinoCallBack<Boolean> callBack) {
        // Unlike the availability checks below, this chain takes no activity and is not bound to a
        // lifecycle.
        ApiClient.createService().checkPasswordExist(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> notifyPasswordExists(callBack, response), throwable -> notifyNetworkError(callBack, throwable));

    }

    @Override
    public void isPhoneAvailable(final BaseActivity activity, String phone, final FinoCallBack<Integer> callBack) {
        // Reports the raw HTTP status, such as 200 or 404, as the success value and leaves its
        // meaning to the caller. Only transport failures reach onError.
        ApiClient.createService().checkPhoneExists(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe((Response<Void> response) -> callBack.onSuccess(response.code()),
                        (Throwable throwable) -> {
                            AppLogger.logVerbose("AccountManagerImpl", throwable.getMessage());
                            throwable.printStackTrace();
                            callBack.onError(2, "网络错误，请检查网络");
                        });
    }

    @Override
    public boolean isLogin() {
        // Login state comes from the connection configs stored by SharedPrefsConnectionStore, not
        // from an open session. A null or empty list counts as logged out.
        SharedPrefsConnectionStore connectionStore = new SharedPrefsConnectionStore(ServiceLocator.getInstance().getSessionManager().getContext());
        List<HomeServerConnectionConfig> connections = connectionStore.getConnectionConfigs();
        return connections != null && !connections.isEmpty();
    }

    @Override
    public void isUsernameAvailable(final BaseActivity activity, String username, final FinoCallBack<Integer> callBack) {
        // Works the same way as isPhoneAvailable: the HTTP status of the user-id existence check
        // is the success value, bound to the activity's lifecycle.
        ApiClient.createService().checkUserIdExists(username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe((Response<Void> response) -> callBack.onSuccess(response.code()),
                        (Throwable throwable) -> {
                            AppLogger.logVerbose("AccountManagerImpl", throwable.getMessage());
                            throwable.printStackTrace();
                            callBack.onError(2, "网络错误，请检查网络");
                        });
    }

    @Override
    public void logout() {
        // Used before RETAIL logins under isSwan. It passes a null callback, which goes through to
        // the session manager's logout.
        logout(null);
    }

    @Override
    public void logout(FinoCallBack callBack) {
        // The in-memory string cache is cleared and the statistics user id is updated before
        // anything else. Failures while clearing badges are swallowed so the rest of the teardown
        // still runs.
        StringCache.accessor.clear();
        StatisticsManager.INSTANCE.updateUserId();

        try {
            FinoChatClient.getInstance().getBadgeManager().clearBadges();
        } catch (Exception ignore) {
        }

        // The calls manager may be null. When it is present, any call is hung up with the reason
        // "logout" and the manager is released before the session ends.
        ICallsManager callsManager = ServiceLocator.getInstance().getCallsManager();
        if (callsManager != null) {
            callsManager.hangup("logout");
            callsManager.release();
        }

        Context context = ServiceLocator.getInstance().getSessionManager().getContext();
        // The caller's callback goes only to the session manager's logout. The steps below run
        // straight after this call returns, not from that callback.
        ServiceLocator.getInstance().getSessionManager().logout(context, callBack, true);
        AppletSessionStore appletSessionStore = ServiceLocator.getInstance().getSessionManager().getAppletSessionStore();
        // The applet session store may be null; when it is present, its saved connection configs
        // are cleared so that RETAIL configs do not outlive the session.
        if (appletSessionStore != null) {
            appletSessionStore.clearConnectionConfigs();
        }
        DatabaseHolder.INSTANCE.reset();

        SessionCleaner.INSTANCE.reset();

        // Wipes every entry in the app's default SharedPreferences, not just the ones this class
        // writes.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();

        EventStreamService.stop();

        // clear sync service
        final Intent intent = new Intent(context, EventStreamService.class);
        // Besides stop(), a STOP stream action is sent to EventStreamService by intent, with the
        // enum ordinal as the extra. startService can throw, for instance when the app is in the
        // background on newer Android versions, so a failure is only logged.
        intent.putExtra("EVENT_STREAM_SERVICE_STREAM_ACTION",
                EventStreamService.StreamAction.STOP.ordinal());

        try {
            context.startService(intent);
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable("AccountManagerImpl", "kill StreamService", e);
        }

        FileUploadService.Companion.stopService(context);
        // The wallet and applet modules are looked up through ARouter and may be absent, so each
        // is used only when navigation returns an instance. The network manager is stopped between
        // the two.
        WalletService walletService = ARouter.getInstance().navigation(WalletService.class);
        if (walletService != null) {
            walletService.logout();
        }
        ServiceLocator.getInstance().getNetworkManager().stop();
        AppletService appletService = ARouter.getInstance().navigation(AppletService.class);
        if (appletService != null) {
            appletService.release();
        }
    }

    @Override
    public void resetPassword(String phone, String password, String code, final FinoCallBack<Void> callBack) {
        // The reset is addressed by phone number, and the SMS code and new password travel in the
        // body.
        ResetPassword resetPwParams = new ResetPassword(code, password);
        ApiClient.createService().resetPassword(phone, resetPwParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Response<Void> response) -> {
                    int respCode = response.code();
                    // Uses the same status mapping as accountRegister: 200 succeeds, 404 gives a
                    // fixed failure message, and any other status takes the JSON "error" field. A
                    // parse or read failure ends in the code-2 error consumer.
                    switch (respCode) {
                        case 200:
                            callBack.onSuccess(null);
                            break;
                        case 404:
                            callBack.onError(1, "密码重置失败");
                            break;
                        default:
                            ResponseBody error = response.errorBody();
                            JSONObject jsonObject = new JSONObject(error.string());
                            callBack.onError(1, jsonObject.get("error").toString());
                            break;
                    }
                }, (Throwable throwable) -> {
                    callBack.onError(2, "网络错误，请检查网络");
                });
    }

    @Override
    public void setDisplayName(final String displayName, final FinoCallBack<Void> callBack) {
        // Requires a current session, because getSession() is dereferenced directly. Network
        // failures give code 2, and server and unexpected errors give code 1 with fixed messages.
        ServiceLocator.getInstance().getSessionManager().getSession().getMyUser().updateDisplayName(displayName, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                onUpdated(info);
            }

            @Override
            public void onNetworkError(Exception e) {
                callBack.onError(2, "网络异常，头像设置不成功");
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callBack.onError(1, "服务器异常，头像设置不成功");
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callBack.onError(1, "未知错误");
            }

            // Receives successful updates from onSuccess and reports success with null.
            public void onUpdated(Void aVoid) {
                callBack.onSuccess(null);
            }
        });
    }

    @Override
    public void verifyPhoneNumber(BaseActivity activity, String phone, String code, final FinoCallBack<Void> callBack) {
        PhoneVerify params = new PhoneVerify(phone, code);
        // Here bindToLifecycle is applied before observeOn, but the subscription is still disposed
        // with the activity's lifecycle.
        ApiClient.createService().checkSmsVerification(params)
                .subscribeOn(Schedulers.io())
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Response<Void> response) -> {
                    int statusCode = response.code();
                    // Unlike the other calls, a non-200 status is passed through as the error
                    // code. A 400 with the body {"error":"bad code"} calls onError(400, "bad
                    // code").
                    if (statusCode == 200) {
                        callBack.onSuccess(null);
                    } else {
                        ResponseBody error = response.errorBody();
                        JSONObject jsonObject = new JSONObject(error.string());
                        callBack.onError(statusCode, jsonObject.get("error").toString());
                    }
                }, (Throwable throwable) -> {
                    callBack.onError(2, "网络错误，请检查网络");
                });
    }

    @Override
    public void loginAnonymous(final FinoCallBack callBack) {
        if (!FinoChatClient.getInstance().getSessionManager().isAppKeyVerified()) {
            callBack.onError(10000, "appkey校验失败");
            return;
        }

        final String appType = ServiceLocator.getInstance().getOptions().getAppType();
        SimpleApiCallback<HomeServerConnectionConfig> apiCallback = new SimpleApiCallback<HomeServerConnectionConfig>() {
            @Override
            public void onSuccess(HomeServerConnectionConfig homeServerConnectionConfig) {
                onConnected(homeServerConnectionConfig);
            }

            public void onConnected(HomeServerConnectionConfig config) {
                // For isSwan RETAIL with credentials present, the new user id is set on the
                // session manager and all database tables and default SharedPreferences are
                // cleared. This happens before the session is added, and nothing is saved to the
                // applet store.
                if (ChatHelper.getLicenseFeature().isSwan()) {
                    String curatoType = FinoChatClient.getInstance().getOptions().getAppType();
                    if (AccountType.RETAIL.getValue().equals(curatoType) && config.getCredentials() != null) {
                        ServiceLocator.getInstance().getSessionManager().setUserId(config.getCredentials().userId);
                        DatabaseHolder.INSTANCE.clearAllTables();
                        PreferenceManager.getDefaultSharedPreferences(ServiceLocator.getInstance().getSessionManager().getContext()).edit().clear().apply();
                    }
                }
                ServiceLocator.getInstance().getSessionManager().addSession(new FinoCallBack() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (callBack != null) {
                            callBack.onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onProgress(int step, String msg) {
                        if (callBack != null) {
                            callBack.onProgress(step, msg);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        fetchOrgProfile(config.getCredentials().userId);
                        if (callBack != null) {
                            if (config.getCredentials() == null) {
                                callBack.onError(1, "");
                            } else {
                                Map<String, Object> payload = config.getCredentials().payload != null ? config.getCredentials().payload : null;
                                callBack.onSuccess(payload);
                            }
                        }
                    }
                });
            }

            @Override
            public void onNetworkError(final Exception e) {
                callBack.onError(2, e.getLocalizedMessage());
            }

            @Override
            public void onMatrixError(final MatrixError e) {
                try {
                    // 获取部分错误信息
                    String errorInfo = e.error.substring(e.error.indexOf("{"));
                    // Everything from the first '{' is parsed as JSON, and its "error" field is
                    // reported. For example, the text 'HTTP 403 {"error":"denied"}' yields
                    // "denied".
                    JSONObject jsonObject = new JSONObject(errorInfo);
                    String errorMsg = jsonObject.get("error").toString();
                    callBack.onError(1, errorMsg);
                } catch (JSONException jsonException) {
                    //解析错误接口为传递错误
                    callBack.onError(1, e.getMessage());
                }
            }

            @Override
            public void onUnexpectedError(final Exception e) {
                callBack.onError(1, e.getLocalizedMessage());
            }
        };

        Context context = ServiceLocator.getInstance().getSessionManager().getApplicationContext();
        FinoChatOption options = ServiceLocator.getInstance().getOptions();
        loginHelper.loginAnonymously(context, options.getApiURL(), options.getApiURL(), appType, apiCallback);
    }

    @Override
    public void loginGetCredential(String userName, String password, String accountName, String tenant, FinoCallBack callBack) throws IllegalArgumentException {
        String appType = ServiceLocator.getInstance().getOptions().getAppType();
        String newPassword = password == null ? "" : password;
        LoginRequest params = new LoginRequest("pwd", userName, newPassword, "", "", "", appType, accountName, tenant);
        SimpleApiCallback<HomeServerConnectionConfig> apiCallback = new SimpleApiCallback<HomeServerConnectionConfig>() {
            @Override
            public void onSuccess(HomeServerConnectionConfig homeServerConnectionConfig) {
                onConnected(homeServerConnectionConfig);
            }

            public void onConnected(HomeServerConnectionConfig config) {
                callBack.onSuccess(config.getCredentials());
            }

            @Override
            public void onNetworkError(final Exception e) {
                if (e instanceof SSLException) {
                    callBack.onError(2, "此服务器的证书无效(请尝试修改系统时间为当前时间)");
                } else {
                    callBack.onError(2, e.getLocalizedMessage());
                }
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callBack.onError(1, e.error);
            }

            @Override
            public void onUnexpectedError(final Exception e) {
                callBack.onError(1, e.getLocalizedMessage());
            }
        };

        Context context = ServiceLocator.getInstance().getSessionManager().getApplicationContext();
        FinoChatOption options = ServiceLocator.getInstance().getOptions();
        // Calls loginWithCredentials rather than login, always with false as the last argument,
        // whatever the app type.
        loginHelper.loginWithCredentials(context, params, options.getApiURL(), options.getApiURL(), false, apiCallback);
    }

    @Override
    public void loginWithSms(String phone, String code, String accountName, FinoCallBack callBack) throws IllegalArgumentException {
        // The argument order differs between overloads. This one takes accountName last and passes
        // it in the fourth slot of the five-argument overload, whose order is phone, code, tenant,
        // accountName, with tenant null.
        loginWithSms(phone, code, null, accountName, callBack);
    }

    @Override
    public void loginWithSms(String phone, String code, String tenant, String accountName, FinoCallBack callBack) throws IllegalArgumentException {
        if (!FinoChatClient.getInstance().getSessionManager().isAppKeyVerified()) {
            callBack.onError(10000, "appkey校验失败");
            return;
        }

        final String appType = ServiceLocator.getInstance().getOptions().getAppType();
        // The "sms" request fills only the phone and code slots alongside the app type,
        // accountName and tenant. Username, password and token are empty strings.
        LoginRequest params = new LoginRequest("sms", "", "", phone, code, "", appType, accountName, tenant);
        SimpleApiCallback<HomeServerConnectionConfig> apiCallback = new SimpleApiCallback<HomeServerConnectionConfig>() {
            @Override
            public void onSuccess(HomeServerConnectionConfig homeServerConnectionConfig) {
                onConnected(homeServerConnectionConfig);
            }

            public void onConnected(HomeServerConnectionConfig config) {
                // The isSwan RETAIL handling and the session registration are the same as in
                // loginWithPassword, so success delivers the credentials' payload map.
                if (ChatHelper.getLicenseFeature().isSwan()) {
                    String curatoType = FinoChatClient.getInstance().getOptions().getAppType();
                    if (AccountType.RETAIL.getValue().equals(curatoType)) {
                        ServiceLocator.getInstance().getSessionManager().getAppletSessionStore().saveConnectionConfig(config);
                    }
                }
                ServiceLocator.getInstance().getSessionManager().addSession(new FinoCallBack() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (callBack != null) {
                            callBack.onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onProgress(int step, String msg) {
                        if (callBack != null) {
                            callBack.onProgress(step, msg);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        fetchOrgProfile(config.getCredentials().userId);
                        if (callBack != null) {
                            if (config.getCredentials() == null) {
                                callBack.onError(1, "");
                            } else {
                                Map<String, Object> payload = config.getCredentials().payload != null ? config.getCredentials().payload : null;
                                callBack.onSuccess(payload);
                            }
                        }
                    }
                });
            }

            @Override
            public void onNetworkError(final Exception e) {
                callBack.onError(2, e.getLocalizedMessage());
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callBack.onError(1, e.error);
            }

            @Override
            public void onUnexpectedError(final Exception e) {
                callBack.onError(1, e.getLocalizedMessage());
            }
        };

        Context context = ServiceLocator.getInstance().getSessionManager().getApplicationContext();
        FinoChatOption options = ServiceLocator.getInstance().getOptions();
        if (ChatHelper.getLicenseFeature().isSwan() && AccountType.RETAIL.getValue().equals(appType)) {
            logout();
            loginHelper.login(context, params, options.getApiURL(), options.getApiURL(), false, apiCallback);
        } else {
            loginHelper.login(context, params, options.getApiURL(), options.getApiURL(), true, apiCallback);
        }
    }

    @Override
    public void loginWithToken(String token, FinoCallBack callBack) throws IllegalArgumentException {
        // Passes a null tenant to the three-argument overload.
        loginWithToken(token, null, callBack);
    }

    @Override
    public void loginWithToken(String token, String tenant, FinoCallBack callBack) throws IllegalArgumentException {
        if (!FinoChatClient.getInstance().getSessionManager().isAppKeyVerified()) {
            callBack.onError(10000, "appkey校验失败");
            return;
        }

        final String appType = ServiceLocator.getInstance().getOptions().getAppType();
        // The "token" request fills only the token, app type and tenant; the other string slots
        // are empty and accountName is null.
        LoginRequest params = new LoginRequest("token", "", "", "", "", token, appType, null, tenant);
        SimpleApiCallback<HomeServerConnectionConfig> apiCallback = new SimpleApiCallback<HomeServerConnectionConfig>() {
            @Override
            public void onSuccess(HomeServerConnectionConfig homeServerConnectionConfig) {
                onConnected(homeServerConnectionConfig);
            }

            public void onConnected(HomeServerConnectionConfig config) {
                if (ChatHelper.getLicenseFeature().isSwan()) {
                    String curatoType = FinoChatClient.getInstance().getOptions().getAppType();
                    if (AccountType.RETAIL.getValue().equals(curatoType)) {
                        ServiceLocator.getInstance().getSessionManager().getAppletSessionStore().saveConnectionConfig(config);
                    }
                }
                ServiceLocator.getInstance().getSessionManager().addSession(new FinoCallBack() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (callBack != null) {
                            callBack.onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onProgress(int step, String msg) {
                        if (callBack != null) {
                            callBack.onProgress(step, msg);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        fetchOrgProfile(config.getCredentials().userId);
                        if (callBack != null) {
                            if (config.getCredentials() == null) {
                                callBack.onError(1, "");
                            } else {
                                Map<String, Object> payload = config.getCredentials().payload != null ? config.getCredentials().payload : null;
                                callBack.onSuccess(payload);
                            }
                        }
                    }
                });
            }

            @Override
            public void onNetworkError(final Exception e) {
                callBack.onError(2, e.getLocalizedMessage());
            }

            // This flow reports the MatrixError's getLocalizedMessage() with code 1, while the
            // password and SMS flows report its error field.
            @Override
            public void onMatrixError(MatrixError e) {
                callBack.onError(1, e.getLocalizedMessage());
            }

            @Override
            public void onUnexpectedError(final Exception e) {
                callBack.onError(1, e.getLocalizedMessage());
            }
        };

        Context context = ServiceLocator.getInstance().getSessionManager().getApplicationContext();
        FinoChatOption options = ServiceLocator.getInstance().getOptions();
        // The logout-then-login rule for isSwan RETAIL is the same as in the password and SMS
        // flows.
        if (ChatHelper.getLicenseFeature().isSwan() && AccountType.RETAIL.getValue().equals(appType)) {
            logout();
            loginHelper.login(context, params, options.getApiURL(), options.getApiURL(), false, apiCallback);
        } else {
            loginHelper.login(context, params, options.getApiURL(), options.getApiURL(), true, apiCallback);
        }
    }

    @Override
    public String loginUserId() {
        // Any exception, including one from a missing session, yields an empty string, so callers
        // never receive null from the catch path.
        try {
            return ServiceLocator.getInstance().getSessionManager().getSession().getMyUserId();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean isNotificationEnabled() {
        return AppSettings.INSTANCE.isShowNotification();
    }

    @Override
    public void setNotificationEnabled(boolean isEnabled) {
        // Disabling also stops EventStreamService. Enabling only stores the flag and does not
        // restart the service.
        AppSettings.INSTANCE.setShowNotification(isEnabled);
        if (!isEnabled) {
            EventStreamService.stop();
        }
    }

    @Override
    public void init(Context context) {

    }

    /**
     * Called from fetchOrgProfile when the profile response arrives on the main thread. Declaring
     * throws Exception lets it be used inside the RxJava Consumer lambda.
     */
    private void handleProfile(ProfileResp response) throws Exception {
        if (response.initialPass) {
            promptChangePassword();
        }
    }

    private void fetchOrgProfile(String userId) {
        // The user id is passed as both arguments of the profile request. Failures are only
        // logged, so a login already reported as successful is not affected.
        ApiClient.createService().getOrgProfile(userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> handleProfile(response),
                        (throwable) -> {
                            AppLogger.logErrorWithThrowable("AccountManagerImpl", "getOrgProfile", throwable);
                        }
                );
    }

    private void promptChangePassword() {
        // Returns silently when ActivityTracker has no top activity. Each delayed retry calls this
        // method again, so the retries stop if no top activity is tracked at that moment.
        Activity activity = ActivityTracker.Companion.getTopActivity();
        if (activity == null) {
            return;
        }
        // While the top activity does not count as top or is the launch screen, the check is tried
        // again every 3 seconds until the dialog can be shown.
        if (!AppUtils.isTopActivity(activity) || AppUtils.isLaunchActivity(activity)) {
            new Handler(Looper.getMainLooper()).postDelayed(this::promptChangePassword, 3000L);
        } else {
            // The dialog is built on the tracked top activity. Its only button calls
            // onDialogConfirm, and the dialog is closed by the default dismissal of AlertDialog
            // buttons.
            new AlertDialog.Builder(activity)
                    .setMessage("您当前使的密码为初始密码，为了账号安全，请及时修改密码。")
                    .setPositiveButton("确定", (dialog, which) -> onDialogConfirm(dialog, which)).show();
        }
    }

    private static void onDialogConfirm(DialogInterface dialog, int which) {
    }
}
