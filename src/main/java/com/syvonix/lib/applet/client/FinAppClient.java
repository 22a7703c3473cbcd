/*
 * Process-wide entry point for the applet library, exposed as a single shared object through the
 * two aliases `instance` and `INSTANCE`. init must run before anything else, because it stores the
 * Application and FinAppConfig in static fields that checkLicense and the other getters read. init
 * first gates everything on the license check. It then sets up ARouter, starts FinAppService in
 * the main process only, resets the Retrofit client, creates the FinAppManager and initialises the
 * IPC router and database session. getFinAppManager returns null until an init call gets past the
 * license check.
 */
package com.syvonix.lib.applet.client;

import android.app.Application;
import android.util.Log;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.lib.applet.interfaces.ResultCallback;
import com.syvonix.lib.applet.db.DaoSessionHolder;
import com.syvonix.lib.applet.ipc.FinAppAIDLRouter;
import com.syvonix.lib.applet.net.RetrofitManager;
import com.syvonix.lib.applet.service.contract.ApiMapProvider;
import com.syvonix.lib.applet.service.contract.AppletRepository;
import com.syvonix.lib.applet.favorite.store.ApiRegistry;
import com.syvonix.lib.applet.favorite.store.FavoriteAppletRepositoryImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FinApplet 客户端
 * <p>
 * 此类中添加FinAppManager 来管理小程序逻辑
 */
public final class FinAppClient {

    /**
     * `instance` and `INSTANCE` refer to the same object, so callers can use either name.
     */
    public final static FinAppClient instance = new FinAppClient();
    public final static FinAppClient INSTANCE = instance;

    private static FinAppManager finAppManager;
    private static FinAppConfig finAppConfig;
    private static Application application;
    /**
     * Caches a successful check for the life of the process. Once true, checkLicense returns
     * immediately without calling the license service.
     */
    private static boolean licensed;

    private FinAppClient() {
    }

    public ApiMapProvider getAppletConfig() {
        return ApiRegistry.instance;
    }

    public AppletRepository getAppletEnv() {
        return FavoriteAppletRepositoryImpl.INSTANCE;
    }

    public FinAppManager getFinAppManager() {
        return finAppManager;
    }

    public FinAppConfig getFinAppConfig() {
        return finAppConfig;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The licensed app id is compiled as a regular expression and searched with find(). It can
     * therefore match anywhere inside the package name, and characters such as '.' act as
     * wildcards rather than literals.
     */
    private boolean matchesPackageName(@NotNull String appId) {
        String packageName = application.getPackageName();
        Pattern regex = Pattern.compile(appId);
        return regex.matcher(packageName).find();
    }

    /**
     * Runs in two stages. It first trusts whatever license and feature state the service already
     * holds. If that does not both enable applets and match this package, it calls checkAppKey
     * with "app_key" and "api_url" from the config, then re-reads the feature and repeats the
     * applet and package-name test. The result is written back to the static cache.
     */
    public boolean checkLicense() {
        if (licensed) {
            return true;
        }

        IFinoLicenseService service = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        boolean licensed = service.isLicensed();
        FinoFeature feature = service.getFeature();
        boolean applet = feature != null ? feature.isApplet() : false;
        if (licensed && applet) {
            String app_id = feature.getApp_id();
            if (matchesPackageName(app_id)) {
                FinAppClient.licensed = true;
                return FinAppClient.licensed;
            }
        }

        // Reads finAppConfig and application, so this path needs init to have stored both first.
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("app_key", finAppConfig.getAppKey());
        hashMap.put("api_url", finAppConfig.getApiUrl());
        licensed = service.checkAppKey(application, hashMap);
        feature = service.getFeature();
        applet = feature != null ? feature.isApplet() : false;
        if (licensed && applet) {
            String app_id = feature.getApp_id();
            licensed = matchesPackageName(app_id);
        } else {
            licensed = false;
        }
        FinAppClient.licensed = licensed;
        return FinAppClient.licensed;
    }

    /**
     * 初始化
     *
     * @param app 全局的Application
     */
    public void init(@NotNull Application app, @NotNull FinAppConfig finAppConfig, @Nullable ResultCallback<Object> result) {
        // Both fields must be set before checkLicense, which reads the package name and the app
        // key and URL from them.
        application = app;
        FinAppClient.finAppConfig = finAppConfig;
        checkLicense();
        Log.d("FinAppClient", "init isLicensed : " + licensed);
        // When the license fails, init reports failure and stops before creating a FinAppManager.
        if (!licensed) {
            if (result != null) {
                result.onFailure(-1, "appkey校验失败");
            }
            return;
        }
        try {
            // ARouter.getInstance throws InitException until ARouter.init has been called. The
            // catch therefore initialises ARouter only once, and debug logging is switched on only
            // for a debuggable config.
            ARouter.getInstance();
        } catch (InitException e) {
            if (finAppConfig.isDebuggable()) {
                ARouter.openLog();
                ARouter.openDebug();
            }
            ARouter.init(app);
        }
        // FinAppService is started only from the main process, and its failures are printed but do
        // not abort init.
        if (FinAppTrace.isMainProcess(app)) {
            try {
                FinAppService.start(app, finAppConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RetrofitManager.INSTANCE.reset();

        //创建 FinAppManager
        FinAppManager finAppManager = new FinAppManager();
        finAppManager.initDistPath(app, finAppConfig.getStoragePath());
        FinAppClient.finAppManager = finAppManager;

        FinAppAIDLRouter.instance.init(application);
        DaoSessionHolder.INSTANCE.init(app);

        if (result != null) {
            result.onSuccess(null);
        }
    }

    /**
     * Does nothing if init never ran, since the application is still null.
     */
    public void releaseIpc() {
        if (application != null) {
            FinAppAIDLRouter.instance.clearProcesses(application);
        }
    }

}
