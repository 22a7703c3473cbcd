/*
 * Target of WebViewJsBridge: invokeHandler calls arrive at invoke with a callback id,
 * publishHandler calls at publishToViews with view ids.
 */
package com.syvonix.lib.applet.interfaces;

public interface EventDispatcher {

    void invoke(String event, String param, String callbackId);

    void publishToViews(String event, String param, String viewIds);

    void publish(String event, String param);

}
