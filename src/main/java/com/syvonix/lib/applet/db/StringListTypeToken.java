/*
 * Captures the List<? extends String> type at runtime so Gson parses JSON arrays into string
 * lists.
 */
package com.syvonix.lib.applet.db;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * List<String> TypeToken
 */
public final class StringListTypeToken extends TypeToken<List<? extends String>> {
    StringListTypeToken() {
    }

}
