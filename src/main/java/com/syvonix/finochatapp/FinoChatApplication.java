package com.syvonix.finochatapp;

import android.app.Application;
import android.util.Log;

import com.syvonix.backend.BackendServer;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;

/**
 * The host app's process entry: starts the SDK against the local servers (the stand-in backend,
 * which also answers for the in-process homeserver).
 */
public class FinoChatApplication extends Application {

    private static final String TAG = "FinoChatApplication";

    /** Why the SDK did not start, or null while it may still start. */
    static volatile String startError;

    @Override
    public void onCreate() {
        super.onCreate();
        startError = null;
        FinoChatOption option = new FinoChatOption();
        BackendServer backend = new BackendServer();
        backend.start();
        option.setApiURL(backend.apiUrl());
        option.setAppType("STAFF");
        try {
            FinoChatClient.getInstance().initFinoChatSession(this, option, new FinoCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    Log.i(TAG, "session ready");
                }

                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "session not started: " + code + " " + message);
                    if (code == 10000) {
                        startError = message;
                    }
                }

                @Override
                public void onProgress(int progress, String message) {
                }
            });
        } catch (LinkageError e) {
            // The licence check's native library (sdkcore) is not part of this build: unlicensed.
            startError = "licence check failed: " + e;
            Log.e(TAG, startError);
        }
    }
}
