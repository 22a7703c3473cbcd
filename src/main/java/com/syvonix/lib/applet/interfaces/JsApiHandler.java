/*
 * Lists its event names through getEvents, answers invoke calls through the given PluginCallback,
 * and also receives activity lifecycle events.
 */
package com.syvonix.lib.applet.interfaces;

import org.json.JSONObject;

public interface JsApiHandler extends ActivityLifecycle {

    String[] getEvents();

    void invoke(String event, JSONObject param, PluginCallback callback);

}
