/*
 * Keeps the client's list of MXSession objects, builds sessions from stored connection configs,
 * opens the first one, starts the background event stream service and the dependent services, and
 * reports readiness to callers. login checks the license, saves the caller's callback and calls
 * loadSessions. The shared eventListener later reports success when sync events arrive, and the
 * session failure callback reports errors. Index 0 of sessions is the current session, which is
 * why setUserId reorders the list. init(Context) has to run first: login reports an error without
 * it, and the other methods read sessions and credentialStorage directly.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.repository.ActivityTracker;
import com.syvonix.finochat.repository.AppSettings;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.repository.cache.ContactManager;
import com.syvonix.finochat.repository.cache.RemarkManager;
import com.syvonix.finochat.repository.cloudsecret.CloudSecretManager;
import com.syvonix.finochat.repository.login.SharedPrefsConnectionStore;
import com.syvonix.finochat.repository.login.store.AppletSessionStore;
import com.syvonix.finochat.repository.matrix.RoomKeyRequestHandler;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.repository.widgets.WidgetManager;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.RoomEventHandler;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.services.AccountType;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.AppUtils;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finoworkapi.WorkApi;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.crypto.IncomingRoomKeyRequest;
import org.gallarel.androidsdk.crypto.IncomingRoomKeyRequestCancellation;
import org.gallarel.androidsdk.crypto.MXCrypto;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.store.MXFileStore;
import org.gallarel.androidsdk.db.MXLatestChatMessageCache;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.listeners.IMXNetworkEventListener;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.ApiFailureCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.ssl.UnrecognizedCertificateException;

@Route(path = "/finchat/sessionManager")
public class SessionManagerImpl implements ISessionManager {

    // Used both as the log tag and as the shared lock object
    private static final String TAG = "SessionManagerImpl";

    /**
     * Set only by init(Context), and only while still null, so later init calls keep the first
     * context; getContext and getAppContext both return it.
     */
    private Context context = null;
    /**
     * Ordered list whose index 0 is the current session for getCurrentSession, getMediaCache,
     * getLatestMessageCache and loadSessions. Most changes to it happen under the TAG lock.
     */
    private ArrayList<MXSession> sessions;
    /**
     * Created lazily in init as a SharedPrefsConnectionStore; it is the source of every saved
     * HomeServerConnectionConfig that sessions are rebuilt from.
     */
    private AppletSessionStore credentialStorage;
    /**
     * Listeners added by logout2 and removed by clearData; notifySuccess and notifyError report to
     * each one. Null until the first logout2.
     */
    private ArrayList<FinoCallBack<Void>> callbacks;
    /**
     * Becomes true when handleSyncReady finishes its one-time setup; init, login and startSession
     * set it back to false, and isReady reads it under the TAG lock.
     */
    private boolean initialized = false;
    /**
     * Callback given to login. The failure handlers set it to null after reporting, and
     * handleSyncReady does the same after success, so it is told at most once in those paths.
     */
    private FinoCallBack initCallback;
    /**
     * Only used in the licensed retail path: null before any sync event, set true by the first
     * ready handling and false after each live chunk.
     */
    private Boolean sessionReady = null;

    /**
     * A regained connection (connected true) restarts the event stream for the current sessions
     * through release; a lost connection is ignored.
     */
    private final IMXNetworkEventListener networkListener = connected -> restoreSessionsIfNeeded(connected);

    /**
     * Sends the same code and message to every registered callback, in order of registration; does
     * nothing when none are registered.
     */
    private void notifyError(int errorCode, String errorMsg) {
        if (hasNoCallbacks()) return;

        for (FinoCallBack<Void> callback : callbacks) {
            callback.onError(errorCode, errorMsg);
        }
    }

    /**
     * When no service instance exists, it builds a START intent carrying the user ids and
     * notification settings; otherwise it hands the ids to the running instance.
     */
    private void startEventStreamService(List<String> matrixIds) {
        if (EventStreamService.getInstance() == null) {
            String title = "FinoChatSDK";
            String subTitle = "正在后台运行";
            boolean foreground = true;
            int icon = R.drawable.fc_ic_logo_square;

            // With null options the defaults stay: the "FinoChatSDK" title, the default subtitle,
            // foreground true and the square logo icon.
            FinoChatOption options = ServiceLocator.getInstance().getOptions();
            if (options != null) {
                title = options.getNotification().notificationTitle;
                // An empty configured title falls back to the application name, so the
                // notification never shows a blank title.
                if (TextUtils.isEmpty(title)) {
                    title = AppUtils.getAppName(context);
                }
                subTitle = options.getNotification().notificationSubtitle;
                foreground = options.getNotification().notificationForeground;
                // An icon of 0 counts as unset and keeps the default drawable.
                if (options.getNotification().notificationIcon != 0) {
                    icon = options.getNotification().notificationIcon;
                }
            }

            Intent intent = new Intent(context, EventStreamService.class)
                    .putExtra("EVENT_STREAM_SERVICE_MATRIX_IDS", matrixIds.toArray(new String[matrixIds.size()]))
                    .putExtra("EVENT_STREAM_SERVICE_STREAM_ACTION", EventStreamService.StreamAction.START.ordinal())
                    .putExtra("EXTRA_NOTIFICATION_SERVICE_TITLE", title)
                    .putExtra("NOTIFICATION_SERVICE_SUB_TITLE", subTitle)
                    .putExtra("EXTRA_NOTIFICATION_FOREGROUND", foreground)
                    .putExtra("EXTRA_NOTIFICATION_ICON", icon);

            AppLogger.logInfo(TAG, "FinoSession: begin to start EventStreamService");
            try {
                // A plain startService is used only on API 25 and later when foreground is false.
                // Every other case goes through ContextCompat.startForegroundService, which calls
                // startForegroundService on API 26 and later and startService below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !foreground) {
                    context.startService(intent);
                } else {
                    ContextCompat.startForegroundService(context, intent);
                }
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable(TAG, "startEventStreamService", e);
            }
            AppLogger.logDebug(TAG, "startEventStreamService, start service");
        } else {
            AppLogger.logInfo(TAG, "startEventStreamService, already alive");
            EventStreamService.getInstance().startSessions(matrixIds);
        }
    }

    private void registerNetworkListener(IMXNetworkEventListener networkEventListener) {
        // getCurrentSession may first build sessions from stored configs when the list is empty;
        // with no session the listener is not attached.
        MXSession session = getCurrentSession();
        if (session != null && networkEventListener != null) {
            session.getNetworkConnectivityReceiver().addEventListener(networkEventListener);
        }
    }

    private void restoreSessionsIfNeeded(boolean isReachable) {
        if (isReachable) {
            release();
        }
    }

    private void initServices(MXSession session) {
        // Looked up by route path; when a provider is found it is initialized with the application
        // context and the debug flag from the options.
        AppletService appletService = (AppletService) ARouter.getInstance().build("/finoapplet/appletService").navigation();
        if (appletService != null) {
            appletService.initialize((Application) getAppContext(), ServiceLocator.getInstance().getOptions().isAppDebug(), false);
        }
        WorkApi api = ARouter.getInstance().navigation(WorkApi.class);
        api.start();
        ContactManager.INSTANCE.refreshContacts();
        RemarkManager.instance.refreshRemarks();
        // The cloud secret manager is bound to this session only when the cloud secret setting is
        // on.
        if (ChatHelper.getServiceOptions().getSettings().isCloudSecret) {
            CloudSecretManager.INSTANCE.setSession(session);
        }
    }

    private boolean matchesPackageName(String packageName) {
        // String.matches treats the argument as a regular expression over the whole name, so an
        // app id of "com.a.b" matches "com.a.b" and also "comXaXb", because "." matches any
        // character.
        return context.getPackageName().matches(packageName);
    }

    private MXSession findSession(String userId) {
        // Linear scan that returns the first session whose credentials hold that user id;
        // TextUtils.equals compares nulls without throwing, and null is returned when nothing
        // matches.
        for (MXSession session : sessions) {
            Credentials credentials = session.getCredentials();
            if (credentials != null && TextUtils.equals(credentials.userId, userId)) {
                return session;
            }
        }
        return null;
    }

    private void loadSessions() {
        AppLogger.logInfo(TAG, "initSession mSession size is " + sessions.size());
        // With no stored configs, login's callback gets error code 4. initCallback is left set
        // here.
        if (credentialStorage.getConnectionConfigs() == null || credentialStorage.getConnectionConfigs().isEmpty()) {
            if (initCallback != null) {
                initCallback.onError(4, "No history token found in LoginStorage, please login new user.");
            }
            return;
        }

        List<HomeServerConnectionConfig> configList = credentialStorage.getConnectionConfigs();
        if (configList == null || configList.isEmpty()) {
            return;
        }
        ArrayList<String> userIdList = new ArrayList<>();
        AppLogger.logInfo(TAG, "FinoSession: CredentialsList is not null");

        for (HomeServerConnectionConfig config : configList) {
            Credentials credentials = config.getCredentials();

            // userIdList skips duplicate configs for the same user. findSession also keeps out
            // users that already have a session.
            if (credentials != null && !userIdList.contains(credentials.userId)) {
                synchronized (TAG) {
                    if (findSession(credentials.userId) == null) {
                        sessions.add(createSession(config));
                    }
                    AppLogger.logInfo(TAG, "initSession mSession add a new session");
                }
                userIdList.add(credentials.userId);
            }
        }

        // The list can still be empty only when no stored config had credentials and no session
        // existed before this call.
        if (sessions.isEmpty()) {
            return;
        }

        // The session used is whatever sits at index 0, which may be a session that existed before
        // this call and not one just created.
        MXSession session = sessions.get(0);
        AppLogger.logInfo(TAG, "FinoSession: session is not null");
        // Error and failure listeners are attached only while the first session's initial sync has
        // not finished.
        if (!session.getDataHandler().isInitialSyncComplete()) {
            // 初始化监听器
            session.getDataHandler().addListener(eventListener);
            // 请求监听器, 重新登录
            session.getDataHandler().setRequestNetworkErrorListener(new MXDataHandler.RequestNetworkErrorListener() {
                @Override
                public void onConfigurationError(String errorMessage) {
                    if (getCurrentSession() != null) {
                        // An unknown-token error shows a dialog: the positive button logs out and
                        // restarts the app, and the negative button has no listener, so it only
                        // dismisses.
                        if ("M_UNKNOWN_TOKEN".equals(errorMessage)) {
                            Activity activity = ActivityTracker.getTopActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            new AlertDialog.Builder(activity)
                                    .setMessage("很抱歉，您的登录信息已过期，建议您重新登录")
                                    .setPositiveButton("重新登录", (dialog, which) -> onRelogin(dialog, which))
                                    .setNegativeButton("再次尝试", null)
                                    .create()
                                    .show();
                        } else if ("M_PWD_CHANGE_KICK".equals(errorMessage)) {
                            Activity activity = ActivityTracker.getTopActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            new AlertDialog.Builder(activity)
                                    .setMessage("您已经修改密码，请重新登录。")
                                    .setPositiveButton("确认", (dialog, which) -> onConfirmPasswordChange(dialog, which))
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    }
                }

                @Override
                public void onSSLCertificateError(UnrecognizedCertificateException unrecognizedCertificateException) {

                }

                private void onRelogin(DialogInterface dialog, int which) {
                    ServiceLocator.getInstance().getAccountManager().logout();
                    AppUtils.restartApp(context);
                }

                private void onConfirmPasswordChange(DialogInterface dialog, int which) {
                    ServiceLocator.getInstance().getAccountManager().logout();
                    AppUtils.restartApp(context);
                }
            });
            // 失败回调
            session.setFailureCallback(new ApiFailureCallback() {
                @Override
                public void onNetworkError(Exception e) {
                    if (initCallback != null) {
                        initCallback.onError(2, e.getLocalizedMessage());
                        initCallback = null;
                    }

                    notifyError(2, e.getLocalizedMessage());
                }

                @Override
                public void onMatrixError(MatrixError e) {
                    if (initCallback != null) {
                        initCallback.onError(1, e.getLocalizedMessage());
                        initCallback = null;
                    }

                    notifyError(1, e.getLocalizedMessage());
                }

                @Override
                public void onUnexpectedError(Exception e) {
                    if (initCallback != null) {
                        initCallback.onError(1, e.getLocalizedMessage());
                        initCallback = null;
                    }

                    notifyError(1, e.getLocalizedMessage());
                }
            });
        }

        registerNetworkListener(networkListener);

        DatabaseHolder.INSTANCE.disable();
        ServiceLocator.getInstance().getNetworkManager().start();

        // 开启会话
        AppLogger.logInfo(TAG, "FinoSession: begin to open session");
        // The first session's store is opened only after the listeners and the network manager are
        // in place.
        session.getDataHandler().getStore().open();

        // Only the user ids collected in this pass are passed, so sessions that existed before
        // this call are not part of this start request.
        startEventStreamService(userIdList);

        // Dependent services start last and receive the first session, which is the one just
        // opened.
        initServices(session);
    }

    private void notifySuccess() {
        // ChatHelper is told the session is ready even when no callbacks are registered.
        ChatHelper.notifySessionReady();
        if (hasNoCallbacks()) return;

        for (FinoCallBack<Void> callback : callbacks) {
            callback.onSuccess(null);
        }
    }

    private boolean hasNoCallbacks() {
        return callbacks == null || callbacks.isEmpty();
    }

    /**
     * One instance is shared by every session, so sync events from any session drive the same
     * readiness state.
     */
    private final MXEventListener eventListener = new MXEventListener() {

        // Two branches. In the licensed retail branch, initCallback succeeds only while
        // sessionReady is true. Example: initial sync completes, so setup runs and sessionReady
        // becomes true; the next live chunk then calls initCallback.onSuccess and clears it, and
        // afterwards sessionReady is set to false. In the other branch, the first call reports
        // success to initCallback and to the callbacks and then runs the setup.
        private void handleSyncReady() {
            if (ChatHelper.getLicenseFeature().isSwan()
                    && AccountType.RETAIL.getValue().equals(ServiceLocator.getInstance().getOptions().getAppType())) {
                if (sessionReady != null && sessionReady) {
                    if (initCallback != null) {
                        initCallback.onSuccess(null);
                    }
                    initCallback = null;
                }

                if (!initialized) {
                    notifySuccess();

                    // One-time setup under the TAG lock: start the badge manager, record the login
                    // time and track the launch.
                    synchronized (TAG) {
                        initialized = true;
                        ServiceLocator.getInstance().getBadgeManager().start();
                        AppSettings.INSTANCE.setLoginTimestamp(System.currentTimeMillis());
                        StatisticsManager.INSTANCE.trackLaunch();
                    }
                    sessionReady = true;
                }
            } else {
                if (!initialized) {
                    if (initCallback != null) {
                        initCallback.onSuccess(null);
                    }
                    initCallback = null;
                    notifySuccess();

                    synchronized (TAG) {
                        initialized = true;
                        ServiceLocator.getInstance().getBadgeManager().start();
                        AppSettings.INSTANCE.setLoginTimestamp(System.currentTimeMillis());
                        StatisticsManager.INSTANCE.trackLaunch();
                    }
                }
            }
        }

        @Override
        public void onLiveEvent(Event event, RoomState roomState) {
            // Every live event goes to contacts, widgets and, when one is set, the chat room
            // manager's room event handler.
            super.onLiveEvent(event, roomState);
            ContactManager.INSTANCE.onRoomEvent(event, roomState);
            WidgetManager.getInstance().handleEvent(getCurrentSession(), event);
            RoomEventHandler handler = ServiceLocator.getInstance().getChatRoomManager().getRoomEventHandler();
            if (handler != null) {
                handler.onReceivedEvent(event, roomState);
            }
        }

        @Override
        public void onLiveEventsChunkProcessed(String fromToken, String toToken) {
            super.onLiveEventsChunkProcessed(fromToken, toToken);
            handleSyncReady();

            // Runs after handleSyncReady, so sessionReady is true only for the call that comes
            // right after a ready handling.
            if (ChatHelper.getLicenseFeature().isSwan()
                    && AccountType.RETAIL.getValue().equals(ServiceLocator.getInstance().getOptions().getAppType())) {
                sessionReady = false;
            }
        }

        @Override
        public void onIgnoredUsersListUpdate() {
            super.onIgnoredUsersListUpdate();
        }

        @Override
        public void onInitialSyncComplete(String toToken) {
            super.onInitialSyncComplete(toToken);

            // The contact refresh is requested before readiness is reported.
            ContactManager.INSTANCE.requestRefresh();
            handleSyncReady();
        }

        @Override
        public void onDirectMessageChatRoomsListUpdate() {
            super.onDirectMessageChatRoomsListUpdate();
        }
    };

    @Override
    public MXSession createSession(HomeServerConnectionConfig hsConfig) {
        // 设置Store
        MXFileStore store = new MXFileStore(hsConfig, context);
        Credentials credentials = hsConfig.getCredentials();
        // 生成会话
        MXDataHandler dataHandler = new MXDataHandler(store, credentials);
        MXSession session = new MXSession.Builder(hsConfig, dataHandler, context).build();

        // Crypto is enabled only when the credentials have a non-empty device id.
        if (!TextUtils.isEmpty(credentials.deviceId))
            session.enableCryptoWhenStarting();

        // 初始化监听器
        session.getDataHandler().addListener(eventListener);

        // A second listener, private to this session, hooks room key requests and cancellations to
        // RoomKeyRequestHandler once initial sync completes, and only if the session has a crypto
        // module.
        session.getDataHandler().addListener(new MXEventListener() {
            @Override
            public void onInitialSyncComplete(String toToken) {
                final MXCrypto crypto = session.getCrypto();
                if (crypto != null) {
                    crypto.addRoomKeysRequestListener(new MXCrypto.IRoomKeysRequestListener() {
                        @Override
                        public void onRoomKeyRequest(IncomingRoomKeyRequest request) {
                            RoomKeyRequestHandler.getInstance().handleRequest(request);
                        }

                        @Override
                        public void onRoomKeyRequestCancellation(IncomingRoomKeyRequestCancellation request) {
                            RoomKeyRequestHandler.getInstance().handleCancellation(request);
                        }
                    });
                }
            }
        });

        return session;
    }

    @Override
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
        }

        if (credentialStorage == null) {
            credentialStorage = new SharedPrefsConnectionStore(this.context);
        }

        if (sessions == null) {
            sessions = new ArrayList<>();
        }

        initialized = false;
    }

    @Override
    public void init(Context context, FinoCallBack back) {
        login(back);
    }

    @Override
    public synchronized void startSession(Context context, FinoCallBack callBack, boolean isTrace) {
        synchronized (TAG) {
            while (!sessions.isEmpty()) {
                logoutSession(context, sessions.get(0), callBack, isTrace);
            }
            initialized = false;
        }
    }

    /**
     * With clear, the config is removed and a server logout is made, and the callback gets its
     * success or failure. Without clear, only the local data is cleared. Either
     * way the session leaves the list.
     */
    public synchronized void logoutSession(Context context, MXSession session, FinoCallBack callBack, boolean clear) {
        if (clear) {
            // The stored config is removed before the server logout, so a failed logout still
            // leaves no saved config to restore from.
            credentialStorage.removeConnectionConfig(session.getHomeServerConfig());
        }

        // Removing the shared listener stops this session's events from affecting readiness.
        session.getDataHandler().removeListener(eventListener);

        ICallsManager callsManager = ServiceLocator.getInstance().getCallsManager();
        if (callsManager != null) {
            callsManager.removeSession(session);
        }

        if (clear) {
            // The callback is told asynchronously when the server answers; by then the session has
            // already left the list.
            session.logout(context, new ApiCallback<Void>() {

                private void onLogoutSuccess(Void info) {
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                }

                @Override
                public void onSuccess(Void info) {
                    onLogoutSuccess(info);
                }

                @Override
                public void onNetworkError(Exception e) {
                    onLogoutError(2, e.getLocalizedMessage());
                }

                @Override
                public void onMatrixError(MatrixError e) {
                    onLogoutError(1, e.getLocalizedMessage());
                }

                @Override
                public void onUnexpectedError(Exception e) {
                    onLogoutError(1, e.getLocalizedMessage());
                }

                private void onLogoutError(int code, String message) {
                    if (callBack != null) {
                        callBack.onError(code, message);
                    }
                }
            }, true);
        } else {
            session.clear(context);
        }
        synchronized (TAG) {
            sessions.remove(session);
        }
    }

    public synchronized void logout3(Context context, boolean clear) {
        // Logs out every session with no callback, clearing stored configs when clear is true.
        startSession(context, null, clear);
    }

    @Override
    public void login(FinoCallBack callback) {
        // The context and store are checked before the license, so init(Context) must have run.
        if (context == null || credentialStorage == null) {
            callback.onError(1, "context未初始化");
            return;
        }

        // A failed license check reports code 10000 and loads nothing.
        if (!isLoggedIn()) {
            callback.onError(10000, "appkey校验失败");
        } else {
            synchronized (TAG) {
                initialized = false;
            }
            AppLogger.logInfo(TAG, "FinoSession: initSession with logined");
            if (callback != null) {
                // The caller gets progress 0 and then becomes initCallback, so sync success or
                // failure from loadSessions is reported to it.
                callback.onProgress(0, "");
                initCallback = callback;
            }
            StatisticsManager.INSTANCE.markLaunchTime();
            loadSessions();
        }
    }

    @Override
    public void setUserId(String userId) {
        synchronized (SessionManagerImpl.this) {
            if (TextUtils.isEmpty(userId)) {
                throw new NullPointerException("UserId is NULL or EMPTY.");
            }

            final ArrayList<MXSession> sessions = getAllSessions();
            MXSession targetSession = findSession(userId);

            // 将要设置的session 放到第一位
            if (targetSession != null) {
                sessions.remove(targetSession);
                sessions.add(0, targetSession);
            }
        }
    }

    @Override
    public synchronized void setSession(MXSession session) {
        // 保存配置信息
        credentialStorage.saveConnectionConfig(session.getHomeServerConfig());
        // 保存session
        synchronized (TAG) {
            sessions.add(session);
        }
    }

    @Override
    public boolean isLoggedIn() {
        IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        boolean isLicensed = licenseService.getFeature() != null && licenseService.isLicensed();
        if (isLicensed && matchesPackageName(licenseService.getFeature().getApp_id())) {
            return true;
        }
        Map<String, String> map = new HashMap<>();
        FinoChatOption options = ServiceLocator.getInstance().getOptions();
        map.put("app_key", options.getAppKey());
        map.put("api_url", options.getApiURL());
        return licenseService.checkAppKey(context, map) && matchesPackageName(licenseService.getFeature().getApp_id());
    }

    @Override
    public MXSession getSession(String userId) {
        synchronized (SessionManagerImpl.this) {
            if (TextUtils.isEmpty(userId)) {
                throw new NullPointerException("UserId is NULL or EMPTY.");
            }

            MXSession session = findSession(userId);
            return session != null ? session : getCurrentSession();
        }
    }

    @Override
    public void logout2(FinoCallBack<Void> back) {
        if (back == null) {
            return;
        }

        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }

        callbacks.add(back);
    }

    @Override
    public boolean isReady() {
        synchronized (TAG) {
            return initialized;
        }

    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean clearData(FinoCallBack<Void> back) {
        if (back == null) {
            return false;
        }

        return !hasNoCallbacks() && callbacks.remove(back);
    }

    @Override
    public Context getAppContext() {
        return context;
    }

    @Override
    public MXSession getCurrentSession() {
        if (sessions.isEmpty()) {
            List<HomeServerConnectionConfig> configList = credentialStorage.getConnectionConfigs();
            if (configList == null || configList.isEmpty()) {
                return null;
            }
            ArrayList<String> userIdList = new ArrayList<>();

            for (HomeServerConnectionConfig object : configList) {
                Credentials credentials = object.getCredentials();
                if (credentials != null && !userIdList.contains(credentials.userId)) {
                    synchronized (TAG) {
                        sessions.add(createSession(object));
                    }
                    userIdList.add(credentials.userId);
                }
            }
        }

        return sessions.get(0);
    }

    @Override
    public AppletSessionStore getAccountInfo() {
        return credentialStorage;
    }

    @Override
    public ArrayList<MXSession> getAllSessions() {
        return sessions;
    }

    @Override
    public MXMediasCache getMediaCache() {
        final ArrayList<MXSession> sessions = getAllSessions();
        return sessions.isEmpty() ? null : sessions.get(0).getMediasCache();
    }

    @Override
    public MXLatestChatMessageCache getLatestMessageCache() {
        final ArrayList<MXSession> sessions = getAllSessions();
        return sessions.isEmpty() ? null : sessions.get(0).getLatestChatMessageCache();
    }

    @Override
    public void stopSync() {
        ArrayList<MXSession> sessions = getAllSessions();
        logout3(context, false);
        synchronized (TAG) {
            for (HomeServerConnectionConfig config : credentialStorage.getConnectionConfigs()) {
                this.sessions.add(createSession(config));
            }
        }
    }

    @Override
    public void release() {
        List<String> userIds = CollectionsKt.map(sessions, MXSession::getMyUserId);
        if (!userIds.isEmpty()) {
            startEventStreamService(userIds);
        }
    }

}
