/*
 * Static wrappers that read, write and remove string entries in a named, app-private
 * SharedPreferences file, which is looked up through the Context on each call.
 */
package com.syvonix.finochat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences辅助类
 *
 */
public final class SharedPrefsHelper {
    private static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void removeKey(Context context, String name, String key) {
        getPrefs(context, name).edit().remove(key).apply();
    }

    public static void putString2(Context context, String name, String key, String value) {
        // apply() updates memory at once and writes to disk in the background; a null value
        // removes the key.
        getPrefs(context, name).edit().putString(key, value).apply();
    }

    public static String getString2(Context context, String name, String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return getPrefs(context, name).getString(key, defaultValue);
    }
}
