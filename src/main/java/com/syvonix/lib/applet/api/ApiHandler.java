package com.syvonix.lib.applet.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syvonix.lib.applet.interfaces.JsApiHandler;
import com.syvonix.lib.applet.interfaces.PluginCallback;

import org.json.JSONObject;

/**
 * Base of the JS API handlers. A handler names what it serves either with getApis and answers in
 * invoke, or with getEvents and answers in handleEvent; both pairs meet here. Results posted from
 * other threads go through {@link #handler}, bound to the main looper.
 */
public abstract class ApiHandler implements JsApiHandler {

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public ApiHandler(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String[] getApis() {
        return new String[0];
    }

    @Override
    public String[] getEvents() {
        return getApis();
    }

    @Override
    public void invoke(String event, JSONObject param, PluginCallback callback) {
        handleEvent(event, param, callback);
    }

    public void handleEvent(String event, JSONObject param, PluginCallback callback) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, PluginCallback callback) {
    }
}
