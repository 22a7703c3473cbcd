/*
 * Exposes two methods to page script running in a WebView. Each logs the call, then posts it to
 * the main thread, where it goes to the EventDispatcher given at construction. invokeHandler maps
 * to invoke with a callback id, and publishHandler maps to publishToViews with view ids. Both
 * return at once, so the script does not wait for the dispatcher.
 */
package com.syvonix.lib.applet.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.EventDispatcher;

public class WebViewJsBridge {

    private EventDispatcher listener;
    private Handler handler;

    public WebViewJsBridge(EventDispatcher listener) {
        // Bound to the main looper because JavascriptInterface methods are called on a WebView
        // background thread, while dispatch must run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    @JavascriptInterface
    public void invokeHandler(final String event, final String params, final String callbackId) {
        FinAppTrace.logDebug("JSInterface", String.format("invokeHandler is called! event=%s, params=%s, callbackId=%s", event, params, callbackId));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task, so a null dispatcher drops the call quietly
                // instead of throwing on the main thread.
                if (listener != null) {
                    listener.invoke(event, params, callbackId);
                }
            }
        });
    }

    @JavascriptInterface
    public void publishHandler(final String event, final String params, final String viewIds) {
        FinAppTrace.logDebug("JSInterface", String.format("publishHandler is called! event=%s, params=%s, viewIds=%s", event, params, viewIds));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.publishToViews(event, params, viewIds);
                }
            }
        });
    }
}
