/*
 * Bridges native code and web pages. It opens web view screens, optionally for a result and with a
 * light or dark theme, registers named WebViewHandler entries that page scripts can invoke, and
 * calls JavaScript functions or raw script. A Handler receives the Activity, the request data
 * string and a CallbackFunction. The CallbackFunction wraps the jsbridge CallBackFunction and
 * answers the page with a JSON object carrying a numeric code.
 */
package com.syvonix.finochat.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IWebViewManager extends IProvider {

    /**
     * Theme values for the int theme argument of the startWebView overloads: 0 is light and 1 is
     * dark.
     */
    int THEME_LIGHT = 0;
    /**
     * The dark toolbar of WebViewActivity2 (EXTRA_THEME 1).
     */
    int THEME_DARK = 1;

    interface RawCallBack {
        void onReceiveValue(String value);
    }

    interface ResultHandler {
        void handle(int requestCode, int resultCode, Intent intent);
    }

    interface NewIntentHandler {
        void handle(Intent intent);
        boolean handleOnKeyDown(int keyCode, KeyEvent event);
    }

    void callJsByRaw(String script, RawCallBack rawCallBack);

    void registerResultHandler(ResultHandler resultHandler);
    void unregisterResultHandler();

    void registerNewIntentHandler(NewIntentHandler newIntentHandler);
    void unregisterNewIntentHandler();

    void registerHandler(WebViewHandler handler);
    void registerHandlers(List<? extends WebViewHandler> handlers);

    void unregisterHandler(WebViewHandler handler);
    void unregisterHandlers(List<? extends WebViewHandler> handlers);

    ResultHandler getResultHandler();

    NewIntentHandler getOnNewIntentHandler();

    void callJs(String func, String params, CallBackFunction callback);

    void clearHandlers();

    ArrayList<WebViewHandler> getHandlers();

    void startWebView(Context context, String urlString);

    void startWebView(Context context, String urlString, String title);

    void startWebView(Context context, String urlString, String title, int theme);

    void startWebViewForResult(Activity activity, String urlString, int requestCode);

    void startWebViewForResult(Fragment fragment, String urlString, int requestCode);

    void startWebViewForResult(Activity activity, String urlString, int requestCode, String title);

    void startWebViewForResult(Fragment fragment, String urlString, int requestCode, String title);

    void startWebViewForResult(Activity activity, String urlString, int requestCode, String title, int theme);

    void startWebViewForResult(Fragment fragment, String urlString, int requestCode, String title, int theme);


    interface Handler {
        /**
         * The reply goes through callback rather than a return value, so it can be sent after
         * handle returns.
         */
        void handle(Activity activity, String data, CallbackFunction callback);
    }

    class CallbackFunction  {

        private CallBackFunction function;

        public CallbackFunction(CallBackFunction function) {
            this.function = function;
        }

        /**
         * Sends a JSON object with code and error; for example, error(404, "not found") gives
         * {"code":404,"error":"not found"}. Key order follows HashMap, so do not rely on it. With
         * no wrapped function, nothing is sent.
         */
        public void error(int code, String message) {
            if (null != this.function) {
                Map<String, Object> obj = new HashMap<String, Object>();
                obj.put("code", Integer.valueOf(code));
                obj.put("error", message);
                Gson gson = new Gson();
                this.function.onCallBack(gson.toJson(obj));
            }
        }

        /**
         * Always sends code 0 and adds data only when non-null, so success(null) gives {"code":0}.
         * An error(0, ...) call would therefore differ from success only by its error key.
         */
        public void success(Object data) {
            if (null != this.function) {
                Map<String, Object> obj = new HashMap<String, Object>();
                obj.put("code", Integer.valueOf(0));
                if (null != data) {
                    // Gson turns data into nested JSON by reflection, so a Map, a List or a plain
                    // object all serialise.
                    obj.put("data", data);
                }
                Gson gson = new Gson();
                this.function.onCallBack(gson.toJson(obj));
            }
        }
    }

    class WebViewHandler  {

        private String name;
        private Handler handler;

        public WebViewHandler(String name, Handler handler) {
            this.name = name;
            this.handler = handler;
        }

        public Handler getHandler() {
            return this.handler;
        }

        public String getName() {
            return this.name;
        }

    }
}
