/*
 * Supplies one shared Gson instance that reads and writes Map<String, ? extends Object> values
 * through MapAdapter, for the database converters.
 */
package com.syvonix.lib.applet.db;

import com.syvonix.lib.applet.utils.MapAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonHolder {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(new MapTypeToken().getType(), new MapAdapter())
            .create();

    public static final Gson getGson() {
        return GSON;
    }
}
