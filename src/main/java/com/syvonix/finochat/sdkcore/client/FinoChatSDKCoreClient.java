/*
 * Provides the SDK's shared entry point: getInstance lazily creates and caches one client, and
 * that client lazily creates and caches its license service, returning the same object on later
 * calls.
 */
package com.syvonix.finochat.sdkcore.client;

import android.util.Log;

import com.syvonix.finochat.sdkcore.services.FinoLicenseServiceImpl;

public class FinoChatSDKCoreClient {

    static {
        // Runs once when the class is first initialized, so the native library is loaded before
        // any instance exists.
        System.loadLibrary("sdkcore");
    }

    private static final String LOG_TAG = "FinoChatSDKCoreClient";
    private static volatile FinoChatSDKCoreClient _instance = null;

    private IFinoLicenseService mFinoLicenseService;

    public static FinoChatSDKCoreClient getInstance() {
        if (_instance == null) {
            synchronized (FinoChatSDKCoreClient.class) {
                if (_instance == null) {
                    _instance = new FinoChatSDKCoreClient();
                }
            }
        }
        return _instance;
    }

    public FinoChatSDKCoreClient() {
        android.util.Log.d(LOG_TAG, "SDKCore: FinoChatSDKCoreClient instance");
    }

    public IFinoLicenseService finoLicenseService() {
        if (mFinoLicenseService == null)
            mFinoLicenseService = new FinoLicenseServiceImpl();
        return mFinoLicenseService;
    }
}
