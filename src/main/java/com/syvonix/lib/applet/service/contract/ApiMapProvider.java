package com.syvonix.lib.applet.service.contract;

import com.syvonix.lib.applet.interfaces.JsApiHandler;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes the map from event name to JsApiHandler.
 */
public interface ApiMapProvider {
    @NotNull
    Map<String, JsApiHandler> getApiMap2();
}
