/*
 * Captures the generic Map type at runtime for Gson adapter lookup and parsing.
 */
package com.syvonix.lib.applet.db;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Map<String, Object> TypeToken
 */
public final class MapTypeToken extends TypeToken<Map<String, ? extends Object>> {

    MapTypeToken() {
    }
}
