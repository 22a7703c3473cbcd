/*
 * Process-wide singleton that hands out service implementations. Most getters resolve their
 * interface through ARouter navigation on every call, and this class keeps no cache of the
 * results. The licence service comes from the SDK core client instead, and the options are read
 * from a static field on FinoChatClient.
 */
package com.syvonix.finochat.services;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.IAccountManager;
import com.syvonix.finochat.sdk.IChatRoomManager;
import com.syvonix.finochat.sdk.IChatUIManager;
import com.syvonix.finochat.sdk.IFinAppletManager;
import com.syvonix.finochat.sdk.INetworkManager;
import com.syvonix.finochat.sdk.INotificationManager;
import com.syvonix.finochat.sdk.IPluginManager;
import com.syvonix.finochat.sdk.IWebViewManager;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;

public class ServiceLocator {

    /**
     * Declared volatile so that a thread which sees a non-null reference also sees a fully
     * constructed object under double-checked locking.
     */
    private static volatile ServiceLocator instance;

    private ServiceLocator() {
        // no impl
    }

    public static ServiceLocator getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    instance = new ServiceLocator();
                }
            }
        }
        return instance;
    }

    public ISessionManager getSessionManager() {
        return ARouter.getInstance().navigation(ISessionManager.class);
    }

    public IChatUIManager getChatUIManager() {
        return ARouter.getInstance().navigation(IChatUIManager.class);
    }

    public IAccountManager getAccountManager() {
        return ARouter.getInstance().navigation(IAccountManager.class);
    }

    public IFinoLicenseService getFinoLicenseService() {
        // This is the only service here that is not looked up through ARouter.
        return FinoChatSDKCoreClient.getInstance().finoLicenseService();
    }

    public IPluginManager getPluginManager() {
        return ARouter.getInstance().navigation(IPluginManager.class);
    }

    public IChatRoomManager getChatRoomManager() {
        return ARouter.getInstance().navigation(IChatRoomManager.class);
    }

    public INetworkManager getNetworkManager() {
        return ARouter.getInstance().navigation(INetworkManager.class);
    }

    public IBadgeManager getBadgeManager() {
        return ARouter.getInstance().navigation(IBadgeManager.class);
    }

    public IFinAppletManager getFinAppletManager() {
        return ARouter.getInstance().navigation(IFinAppletManager.class);
    }

    public ICallsManager getCallsManager() {
        return ARouter.getInstance().navigation(ICallsManager.class);
    }

    public IRoomManager getRoomManager() {
        return ARouter.getInstance().navigation(IRoomManager.class);
    }

    public INotificationManager getNotificationManager() {
        return ARouter.getInstance().navigation(INotificationManager.class);
    }

    public IJsBridge getJsBridge() {
        return ARouter.getInstance().navigation(IJsBridge.class);
    }

    public IWebViewManager getWebViewManager() {
        return ARouter.getInstance().navigation(IWebViewManager.class);
    }

    public FinoChatOption getOptions() {
        // Returns the static field at call time, so it reflects whatever FinoChatClient last
        // stored there.
        return FinoChatClient.mOptions;
    }
}
