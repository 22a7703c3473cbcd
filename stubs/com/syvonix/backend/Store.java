// Stand-in for the app's REST backend (part of BackendServer): the in-memory data that the calls create, plus JSON helpers.
package com.syvonix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    /** Users by fcid: registered through fdc/register, or met as the caller of a request. */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Named lists that only a test or the start fills (data with no creating endpoint); empty at first. */
    private final Map<String, JsonArray> lists = new LinkedHashMap<>();
    /** Friends of a user: toFcid -> {toFcid, roomId, since}. */
    private final Map<String, Map<String, JsonObject>> friends = new LinkedHashMap<>();
    /** Pending friendship invitations: {fcid, toFcid, roomId, token, remark, ...}. */
    final List<JsonObject> invitations = new ArrayList<>();
    /** Remarks a user keeps on others: toFcid -> {remarkName, desc}. */
    private final Map<String, Map<String, JsonObject>> remarks = new LinkedHashMap<>();
    /** Custom tags of a user: tag -> members. */
    private final Map<String, Map<String, Set<String>>> tags = new LinkedHashMap<>();
    /** Channels by room id, shaped as QRCodeChannelResp plus "members". */
    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);
    BackendServer.Hooks hooks = new BackendServer.Hooks() {
    };

    /** A named list (e.g. "stocks"); tests and the start add to it, handlers read it. */
    public synchronized JsonArray list(String name) {
        return lists.computeIfAbsent(name, k -> new JsonArray());
    }

    Map<String, JsonObject> friends(String fcid) {
        return friends.computeIfAbsent(fcid, k -> new LinkedHashMap<>());
    }

    Map<String, JsonObject> remarks(String fcid) {
        return remarks.computeIfAbsent(fcid, k -> new LinkedHashMap<>());
    }

    Map<String, Set<String>> tags(String fcid) {
        return tags.computeIfAbsent(fcid, k -> new LinkedHashMap<>());
    }

    long nextIndex() {
        return ids.getAndIncrement();
    }

    String newId(String prefix) {
        return prefix + ids.getAndIncrement();
    }

    /** The user record of fcid, created (id only) when first met. */
    public synchronized JsonObject user(String fcid) {
        return users.computeIfAbsent(fcid, k -> obj("fcid", k));
    }

    JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (phone != null && phone.equals(str(u, "phone"))) return u;
        }
        return null;
    }

    /** The server part of a user id ("@a:example.org" -> "example.org"). */
    static String domainOf(String fcid) {
        int i = fcid == null ? -1 : fcid.indexOf(':');
        return i < 0 ? "localhost" : fcid.substring(i + 1);
    }

    // JSON helpers

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.add((String) keyValues[i], el(keyValues[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return com.google.gson.JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object item : (Collection<?>) v) a.add(el(item));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonArray arr(Collection<?> items) {
        return (JsonArray) el(items);
    }

    static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return null;
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static boolean bool(JsonElement o, String key) {
        String v = str(o, key);
        return v != null && Boolean.parseBoolean(v);
    }

    static long num(JsonElement o, String key, long fallback) {
        String v = str(o, key);
        try {
            return v == null ? fallback : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static List<String> strings(JsonElement o, String key) {
        List<String> out = new ArrayList<>();
        if (o == null || !o.isJsonObject()) return out;
        JsonElement v = o.getAsJsonObject().get(key);
        if (v != null && v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) {
                if (!e.isJsonNull()) out.add(e.getAsString());
            }
        }
        return out;
    }

    static JsonObject copy(JsonElement o) {
        return o != null && o.isJsonObject() ? o.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /** A page of items: page counted from 0 when zeroBased, else from 1; size <= 0 means all. */
    static JsonArray page(List<? extends JsonElement> items, int page, int size, boolean zeroBased) {
        JsonArray out = new JsonArray();
        int p = zeroBased ? page : Math.max(page - 1, 0);
        int from = size <= 0 ? 0 : p * size;
        int to = size <= 0 ? items.size() : Math.min(items.size(), from + size);
        for (int i = Math.max(from, 0); i < to; i++) out.add(items.get(i));
        return out;
    }

    static boolean contains(String haystack, String needle) {
        return haystack != null && needle != null && haystack.toLowerCase().contains(needle.toLowerCase());
    }
}
