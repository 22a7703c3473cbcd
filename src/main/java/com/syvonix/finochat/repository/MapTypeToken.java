/*
 * Captures Map<String, ? extends Object> as a reflective Type that Gson can look up.
 */
package com.syvonix.finochat.repository;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class MapTypeToken extends TypeToken<Map<String, ? extends Object>> {
   MapTypeToken() {
   }
}
