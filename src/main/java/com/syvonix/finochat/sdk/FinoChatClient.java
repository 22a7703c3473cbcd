/*
 * Acts as the process-wide entry point of the SDK. It is a lazily created singleton that stores
 * the shared FinoChatOption. In init it wires up routing, logging, the web core, the database and
 * the chat library's injection providers, then hands out managers looked up from ServiceLocator or
 * ARouter. initFinoChatSession is the startup path: it refuses to start when internal storage is
 * short, otherwise runs init and then asks the session manager to initialise with the caller's
 * callback. Provider lambdas registered in init look managers up only when invoked, so they see
 * whatever ServiceLocator returns at that moment.
 */
package com.syvonix.finochat.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.ViewTarget;
import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.api.LegacyApiClient;
import com.syvonix.finochat.finocontactsapi.SelectorService;
import com.syvonix.finochat.repository.ActivityTracker;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.repository.cloudsecret.CloudSecretManager;
import com.syvonix.finochat.repository.matrix.MatrixEventDisplayStrategy;
import com.syvonix.finochat.repository.matrix.RoomKeyRequestHandler;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.repository.stock.StockManager;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochat.services.IBadgeManager;
import com.syvonix.finochat.services.IForwardManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.FileUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.io.InputStream;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.api.ChannelApi;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.Injection;

/**
 * FinoChat客户端
 */
public class FinoChatClient {

    private static final String LOG_TAG = "FinoChatClient";

    /**
     * 可用内部空间低于多少，无法启动FinoChat(MB)
     */
    private static final int AVAILABLE_STORAGE_SIZE_LIMIT = 10;

    /**
     * Volatile so the double-checked locking in getInstance cannot let another thread see a partly
     * built instance.
     */
    private static volatile FinoChatClient _instance;

    /**
     * Static and shared by every caller. init only assigns it while it is still null, so the first
     * option passed wins and later ones are ignored. It stays null until init runs, so getOptions
     * returns null before then.
     */
    public static volatile FinoChatOption mOptions;

    private FinoChatClient() {
    }

    /**
     * Double-checked locking: the unsynchronized null check avoids taking the class lock once the
     * instance exists, and the second check inside the lock stops two racing threads from each
     * building one.
     */
    public static FinoChatClient getInstance() {
        if (_instance == null) {
            synchronized (FinoChatClient.class) {
                if (_instance == null) {
                    _instance = new FinoChatClient();
                }
            }
        }
        return _instance;
    }

    public ISessionManager getSessionManager() {
        return ServiceLocator.getInstance().getSessionManager();
    }

    /**
     * 获取FinoChat配置信息
     *
     * @return FinoChatOption
     */
    public FinoChatOption getOptions() {
        return mOptions;
    }


    /**
     * 初始化FinoChat
     *
     * @param option FinoChatOption.
     */
    public void init(Context context, FinoChatOption option) {
        // If mOptions is still null and option is also null, nothing is stored and the isAppDebug
        // call below throws NullPointerException.
        if (mOptions == null) {
            mOptions = option;
        }
        if (mOptions.isAppDebug()) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        // The context must be the Application object itself; an Activity or any other context
        // throws ClassCastException here, before ARouter is initialised.
        Application application = (Application) context;
        ARouter.init(application);
        try {
            // Gives Glide's view targets a dedicated resource id for their tags; any exception
            // from this call is swallowed so the rest of init still runs.
            ViewTarget.setTagId(R.id.glide_view_target_id);
        } catch (Exception ignored) {
        }
        ActivityTracker.Companion.init(context);
        DatabaseHolder.INSTANCE.init(context);

        // init x5Core
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                AppLogger.logInfo(LOG_TAG, "onCoreInitFinished: ");
            }

            @Override
            public void onViewInitFinished(boolean isFinished) {
                AppLogger.logInfo(LOG_TAG, "onViewInitFinished: " + isFinished);
            }
        });

        AppLogger.install();

        // Each provider is a supplier; this one asks the session manager for its current session
        // every time it is invoked, rather than capturing one session at init.
        Injection.registerProvider(MXSession.class, () -> getSessionManager().getCurrentSession());
        Injection.registerProvider(Injection.Logger.class,
                () -> new AppLogger.InjectionLogger());
        Injection.registerProvider(Injection.IEventDisplayStrategy.class,
                () -> MatrixEventDisplayStrategy.INSTANCE);

        // Message parsing gives the chat room manager's RoomEventHandler the first try. When no
        // handler is set or it returns null, the room manager's parseMessage produces the result.
        Injection.registerProvider(Injection.MessageParser.class, () -> (Injection.MessageParser) object -> {
            IChatRoomManager chatRoomManger = ServiceLocator.getInstance().getChatRoomManager();
            RoomEventHandler roomEventHandler = chatRoomManger.getRoomEventHandler();
            if (roomEventHandler != null) {
                Message message = roomEventHandler.onParseEvent(object);
                if (message != null) {
                    return message;
                }
            }
            return ServiceLocator.getInstance().getRoomManager().parseMessage(object);
        });

        // Same fallback for event text, but a handler result is used only when it is non-null and
        // non-empty, so an empty string still falls through to getEventSummary.
        Injection.registerProvider(Injection.EventDisplay.class,
                () -> (Injection.EventDisplay) (context1, event, roomState) -> {
                    IChatRoomManager chatRoomManager = ServiceLocator.getInstance().getChatRoomManager();
                    RoomEventHandler roomEventHandler = chatRoomManager.getRoomEventHandler();
                    if (roomEventHandler != null) {
                        CharSequence text = roomEventHandler.getTextualDisplay(context1, event, roomState);
                        if (text != null && !text.toString().isEmpty()) {
                            return text;
                        }
                    }
                    return ServiceLocator.getInstance().getRoomManager().getEventSummary(context1, event, roomState);
                });

        // Builds the channel API from ApiClient's Retrofit instance each time this provider is
        // called.
        Injection.registerProvider(ChannelApi.class, () -> ApiClient.getRetrofit().create(ChannelApi.class));

        // Forwards the library's reports to StatisticsManager: API calls become page tracks, and
        // received messages are passed on with all their fields unchanged.
        Injection.registerProvider(Injection.Reporter.class,
                () -> new Injection.Reporter() {
                    @Override
                    public void onApiInvoke(String apiName) {
                        StatisticsManager.INSTANCE.trackPage(apiName);
                    }

                    @Override
                    public void onMessageReceive(boolean isMineSent, String sender,
                                                 String roomId, String text,
                                                 String from,
                                                 long timestamp,
                                                 long size, String eventId) {
                        StatisticsManager.INSTANCE.trackMessageReceived(isMineSent, sender, roomId, text,
                                from, timestamp, size, eventId);
                    }
                });
        // The sender key and session id are ignored; every new end-to-end session only notifies
        // CloudSecretManager.
        Injection.registerProvider(Injection.E2eSessionListener.class,
                () -> (Injection.E2eSessionListener) (senderKey, sessionId) -> CloudSecretManager.INSTANCE.onNewSession());

        // use LegacyApiClient's http client for Glide
        LegacyApiClient.reset();
        // The calls run in the order reset, getRetrofit, getHttpClient. The OkHttp client obtained
        // this way then replaces Glide's loader for GlideUrl, so image downloads go through that
        // client.
        LegacyApiClient.getRetrofit();
        OkHttpClient okHttpClient = LegacyApiClient.getHttpClient();
        Glide.get(context.getApplicationContext())
                .getRegistry()
                .replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));

        // Only the resume callback does work; every other lifecycle callback here is empty.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppLogger.logInfo(LOG_TAG, "onActivityResumed");
                // When the event stream service has stopped while an account is still logged in,
                // the session is released on resume. The room key handler is told about every
                // resume regardless of this check.
                if (EventStreamService.isStopped() && ServiceLocator.getInstance().getAccountManager().isLogin()) {
                    getSessionManager().release();
                }
                RoomKeyRequestHandler.getInstance().onAppResumed();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // The login check only produces a verbose log line; init continues whatever it returns.
        boolean univertialCheckResult = getSessionManager().isLoggedIn();
        if (!univertialCheckResult) {
            AppLogger.logVerbose(LOG_TAG, "FinoSession: checkAppKey Failure");
        }
        // 开启股票键盘插件时初始化
        if (ChatHelper.getLicenseFeature().isKeyboardStockPlugin()) {
            StockManager.INSTANCE.init();
        }
    }

    public void initFinoChatSession(final Context context, FinoChatOption option, final FinoCallBack callBack) {

        // Shifting right by 20 turns bytes into whole megabytes, rounding down. For example,
        // 15,000,000 bytes gives 14, which passes, while 10,000,000 bytes gives 9 and fails the 10
        // MB check.
        long availableStorageSizeMegas = FileUtils.getAvailableStorageSize() >> 20;
        if (availableStorageSizeMegas < AVAILABLE_STORAGE_SIZE_LIMIT) {
            // On low storage the error goes to the callback and the method returns before init, so
            // nothing is set up. callBack must be non-null even on this path.
            callBack.onError(
                    FinoError.AVAILABLE_INTERNAL_STORAGE_TOO_LOW,
                    String.format(
                            Locale.US,
                            "Available internal storage less then %dMB. Please re-init SDK after clearing.",
                            AVAILABLE_STORAGE_SIZE_LIMIT));
            return;
        }

        // init runs first, on every call, and only then does the session manager start with the
        // same callback. Because init keeps the first stored option, a different option passed on
        // a later call is not applied.
        init(context, option);
        AppLogger.logInfo(LOG_TAG, "FinoSession: startup,initFinoChatSession");
        // 初始化SDK会话
        ServiceLocator.getInstance().getSessionManager().init(context, callBack);


    }

    /**
     * Delegates to the session manager's clearData with the given callback and returns whatever
     * that call reports.
     */
    public boolean removeSessionInitStatusObserver(FinoCallBack<Void> callBack) {
        return ServiceLocator.getInstance().getSessionManager().clearData(callBack);
    }

    /**
     * Delegates to the session manager's logout2 with the given callback.
     */
    public void addSessionInitStatusObserver(FinoCallBack<Void> callBack) {
        ServiceLocator.getInstance().getSessionManager().logout2(callBack);
    }

    /**
     * Reports the session manager's isReady state.
     */
    public boolean isSessionInitSuccess() {
        return ServiceLocator.getInstance().getSessionManager().isReady();
    }

    /**
     * These accessors fetch from ServiceLocator on each call; nothing is cached in this class.
     */
    public INetworkManager networkManager() {
        return ServiceLocator.getInstance().getNetworkManager();
    }

    public IPluginManager pluginManager() {
        return ServiceLocator.getInstance().getPluginManager();
    }

    public IAccountManager accountManager() {
        return ServiceLocator.getInstance().getAccountManager();
    }

    public IChatRoomManager chatRoomManager() {
        return ServiceLocator.getInstance().getChatRoomManager();
    }

    public IChatUIManager chatUIManager() {
        return ServiceLocator.getInstance().getChatUIManager();
    }

    public IBadgeManager getBadgeManager() {
        return ServiceLocator.getInstance().getBadgeManager();
    }

    public IWebViewManager getWebViewManager() {
        return ServiceLocator.getInstance().getWebViewManager();
    }

    /**
     * Resolved through ARouter rather than ServiceLocator, so it depends on ARouter.init having
     * already run in init.
     */
    public IForwardManager getForwardManager() {
        return ARouter.getInstance().navigation(IForwardManager.class);
    }

    public SelectorService getSelectorService() {
        return ARouter.getInstance().navigation(SelectorService.class);
    }

    public IFinoLicenseService getLicenseService() {
        return ServiceLocator.getInstance().getFinoLicenseService();
    }

    public IFinAppletManager getAppletManager() {
        return ServiceLocator.getInstance().getFinAppletManager();
    }

    public INotificationManager getNotificationManager() {
        return ServiceLocator.getInstance().getNotificationManager();
    }
}
