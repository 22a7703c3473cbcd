// Stand-in for the app's REST backend (part of BackendServer): the net disk (files, favourites, forwarding, attributes, traces, events, downloads).
package com.syvonix.backend;

import static com.syvonix.backend.Router.error;
import static com.syvonix.backend.Router.json;
import static com.syvonix.backend.Router.ok;
import static com.syvonix.backend.Store.obj;
import static com.syvonix.backend.Store.str;
import static com.syvonix.backend.Store.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class NetdiskHandler {

    /** Space each user may fill, in bytes. */
    static final long QUOTA = 1L << 30;

    private final Store store;
    /** Files by netdisk id, shaped as SpaceFile plus "room", "people", "size", "mime". */
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> data = new HashMap<>();
    /** Per-owner change events (SpaceFile with "event" insert/update/delete), in index order. */
    private final Map<String, List<JsonObject>> events = new HashMap<>();
    private final Map<String, List<JsonObject>> traces = new HashMap<>();

    NetdiskHandler(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.on("POST", "netdisk/favorite", c -> {
            String owner = c.user() != null ? c.user() : str(c.body(), "from");
            if (owner == null) return error(401, "M_MISSING_TOKEN", "no user");
            String id = copyOrCreate(owner, null, c.body());
            return json(obj("netDiskID", id));
        });
        r.on("POST", "netdisk/multi-forward", this::forwardMulti);
        r.on("POST", "netdisk/multi-forward-res", c -> {
            String fcid = str(c.body(), "fcid");
            JsonArray ids = new JsonArray();
            for (String src : strings(c.body(), "srcNetdiskIDs")) {
                JsonObject f = files.get(src);
                if (f == null) return error(404, "M_NOT_FOUND", "no file " + src);
                ids.add(addFile(fcid, null, null, str(f, "type"), content(f), data.get(src), str(f, "mime")));
            }
            return json(obj("newNetdiskIDs", ids));
        });
        r.on("GET", "netdisk/attributes/securityWall/{netdiskID}", c -> withFile(c, f ->
                json(obj("securityWall", f.get("securityWall"), "owner", str(f, "owner")))));
        r.on("PUT", "netdisk/attributes/securityWall/{netdiskID}", c -> withFile(c, f -> {
            JsonElement wall = c.body().getAsJsonObject().get("securityWall");
            f.add("securityWall", wall == null ? JsonNull.INSTANCE : wall);
            changed(f, "update");
            return ok();
        }));
        r.on("GET", "netdisk/trace/{netdiskID}", c -> {
            List<JsonObject> list = traces.getOrDefault(c.param("netdiskID"), new ArrayList<>());
            int page = c.queryInt("page", 1);
            int length = c.queryInt("length", 20);
            return json(obj("data", Store.page(list, page, length, page == 0), "length", length, "page", page, "total", list.size()));
        });
        r.on("POST", "netdisk/trace", c -> {
            JsonElement b = c.body();
            JsonObject f = files.get(str(b, "netdiskID"));
            if (f == null) return error(404, "M_NOT_FOUND", "no file");
            JsonObject record = obj("id", store.newId("trace"), "netdiskID", str(b, "netdiskID"), "owner", str(f, "owner"),
                    "operator", c.user(), "roomId", str(b, "roomId"), "operation", str(b, "operation"),
                    "forwardSpaceId", b.getAsJsonObject().get("subNetdiskID"), "ts", System.currentTimeMillis(),
                    "deviceInfo", b.getAsJsonObject().get("deviceInfo"));
            traces.computeIfAbsent(str(b, "netdiskID"), k -> new ArrayList<>()).add(0, record);
            return ok();
        });
        r.on("DELETE", "netdisk/timeline/{netdiskID}", c -> withFile(c, f -> delete(f, false)));
        r.on("DELETE", "netdisk/timeline/{netdiskID}/redact", c -> withFile(c, f -> delete(f, true)));
        r.on("GET", "netdisk/attributes/public/{netdiskID}", c -> withFile(c, f -> json(obj("public", Store.bool(f, "public")))));
        r.on("PUT", "netdisk/attributes/public/{netdiskID}", c -> withFile(c, f -> {
            f.addProperty("public", Store.bool(c.body(), "public"));
            changed(f, "update");
            return ok();
        }));
        r.on("GET", "netdisk/attributes/monitor/{netdiskID}", c -> withFile(c, f -> json(obj("traceable", Store.bool(f, "traceable")))));
        r.on("PUT", "netdisk/attributes/monitor/{netdiskID}", c -> withFile(c, f -> {
            f.addProperty("traceable", Store.bool(c.body(), "enableTrace"));
            changed(f, "update");
            return ok();
        }));
        r.on("PUT", "netdisk/attributes/tag/{netdiskID}", c -> withFile(c, f -> {
            f.add("tag", Store.arr(strings(c.body(), "tag")));
            changed(f, "update");
            return ok();
        }));
        r.on("GET", "netdisk/list/people/{fcid}", c -> list(c, "people", c.param("fcid")));
        r.on("GET", "netdisk/list/room/{roomId}", c -> list(c, "room", c.param("roomId")));
        r.on("GET", "netdisk/capacity/self", c -> {
            long used = 0;
            for (JsonObject f : files.values()) {
                if (c.user() != null && c.user().equals(str(f, "owner"))) used += Store.num(f, "size", 0);
            }
            return json(obj("used", used, "total", QUOTA));
        });
        r.on("GET", "netdisk/event/self", c -> {
            long start = c.queryLong("start", 0);
            long end = c.queryLong("end", Long.MAX_VALUE);
            JsonArray out = new JsonArray();
            for (JsonObject e : events.getOrDefault(c.user(), new ArrayList<>())) {
                long index = Store.num(e, "index", 0);
                if (index > start && index <= end) out.add(e);
            }
            return json(out);
        });
        r.on("GET", "netdisk/download/{netdiskID}", c -> download(c, c.param("netdiskID")));
        r.on("GET", "netdisk/thumbnail/{netdiskID}", c -> download(c, c.param("netdiskID")));
        // A chat-server upload is known by its content URI, which the app puts into the path unescaped.
        r.on("GET", "netdisk/download/mxc:/{server}/{mediaId}", c -> download(c, "mxc://" + c.param("server") + "/" + c.param("mediaId")));
        r.on("GET", "netdisk/thumbnail/mxc:/{server}/{mediaId}", c -> download(c, "mxc://" + c.param("server") + "/" + c.param("mediaId")));
    }

    private interface FileAction {
        MockResponse apply(JsonObject file) throws Exception;
    }

    private MockResponse withFile(Router.Call c, FileAction action) throws Exception {
        JsonObject f = files.get(c.param("netdiskID"));
        return f == null ? error(404, "M_NOT_FOUND", "no file " + c.param("netdiskID")) : action.apply(f);
    }

    /** Adds a file and its insert event; returns its netdisk id. */
    String addFile(String owner, String roomId, String people, String type, JsonObject content, byte[] bytes, String mime) {
        return addFile(store.newId("nd"), owner, roomId, people, type, content, bytes, mime);
    }

    /** The same under a given id (a chat-server upload is known by its content URI); a taken id gets a new one. */
    String addFile(String id, String owner, String roomId, String people, String type, JsonObject content, byte[] bytes, String mime) {
        if (files.containsKey(id)) id = store.newId("nd");
        long size = bytes != null ? bytes.length : content == null ? 0 : Store.num(content.get("info"), "size", 0);
        JsonObject f = obj("netdiskID", id, "operator", owner, "type", type,
                "content", content == null ? null : content.toString(), "owner", owner, "from", owner,
                "public", false, "traceable", false, "tag", new JsonArray(), "securityWall", null,
                "room", roomId, "people", people, "size", size, "mime", mime);
        files.put(id, f);
        if (bytes != null) data.put(id, bytes);
        changed(f, "insert");
        return id;
    }

    private static JsonObject content(JsonObject f) {
        String text = str(f, "content");
        try {
            JsonElement e = text == null ? null : JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** A new file from a FileReq/ForwardMultiReq body: a copy of srcNetdiskID when given, else its content. */
    private String copyOrCreate(String owner, String roomId, JsonElement b) {
        String src = str(b, "srcNetdiskID");
        JsonObject from = src == null ? null : files.get(src);
        JsonObject content = from != null ? content(from) : null;
        if (content == null && str(b, "content") != null) {
            try {
                JsonElement e = JsonParser.parseString(str(b, "content"));
                if (e.isJsonObject()) content = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                content = obj("msgtype", str(b, "type"), "body", str(b, "content"));
            }
        }
        String id = addFile(owner, roomId, str(b, "srcPeople"), str(b, "type"), content,
                from == null ? null : data.get(src), from == null ? null : str(from, "mime"));
        JsonObject f = files.get(id);
        f.addProperty("from", str(b, "from") != null ? str(b, "from") : owner);
        f.addProperty("public", Store.bool(b, "public"));
        if (b.getAsJsonObject().has("traceable")) f.addProperty("traceable", Store.bool(b, "traceable"));
        JsonElement wall = b.getAsJsonObject().get("securityWall");
        if (wall != null) f.add("securityWall", wall);
        return id;
    }

    private MockResponse forwardMulti(Router.Call c) {
        JsonElement b = c.body();
        String fcid = str(b, "fcid");
        JsonArray succRooms = new JsonArray();
        JsonArray succRes = new JsonArray();
        JsonArray failedRooms = new JsonArray();
        JsonArray failedUsers = new JsonArray();
        List<String> rooms = new ArrayList<>(strings(b, "target_rooms"));
        for (String user : strings(b, "target_users")) {
            JsonObject friend = store.friends(fcid).get(user);
            if (friend == null) failedUsers.add(user);
            else rooms.add(str(friend, "roomId"));
        }
        for (String room : rooms) {
            if (room == null) continue;
            // Only the copy: the caller sends the message with the copy's id as its url.
            String id = copyOrCreate(fcid, room, b);
            succRooms.add(room);
            succRes.add(id);
        }
        return json(obj("succ_rooms", succRooms, "succ_res", succRes, "failed_users", failedUsers, "failed_rooms", failedRooms));
    }

    private MockResponse delete(JsonObject f, boolean redact) {
        String id = str(f, "netdiskID");
        files.remove(id);
        data.remove(id);
        if (redact) f.addProperty("redacted", true);
        changed(f, "delete");
        return ok();
    }

    /** Records an event of the file for its owner (the private-space sync reads these). */
    private void changed(JsonObject f, String event) {
        long index = store.nextIndex();
        f.addProperty("index", index);
        f.addProperty("timestamp", System.currentTimeMillis());
        JsonObject e = spaceFile(f);
        e.addProperty("event", event);
        events.computeIfAbsent(str(f, "owner"), k -> new ArrayList<>()).add(e);
    }

    private static JsonObject spaceFile(JsonObject f) {
        return obj("index", f.get("index"), "event", null, "netdiskID", f.get("netdiskID"), "operator", f.get("operator"),
                "type", f.get("type"), "content", f.get("content"), "owner", f.get("owner"), "from", f.get("from"),
                "public", f.get("public"), "traceable", f.get("traceable"), "timestamp", f.get("timestamp"),
                "tag", f.get("tag"), "securityWall", f.get("securityWall"));
    }

    /** Public files of a person, or the files of a room; start/page bound the time, limit the count. */
    private MockResponse list(Router.Call c, String key, String value) {
        long from = c.queryLong("start", Long.MIN_VALUE);
        long to = c.queryLong("page", Long.MAX_VALUE);
        int limit = c.queryInt("limit", Integer.MAX_VALUE);
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject f : files.values()) {
            boolean hit = "room".equals(key) ? value.equals(str(f, "room"))
                    : value.equals(str(f, "owner")) && Store.bool(f, "public");
            long ts = Store.num(f, "timestamp", 0);
            if (hit && ts >= from && ts <= to) matched.add(f);
        }
        JsonArray out = new JsonArray();
        for (int i = matched.size() - 1; i >= 0 && out.size() < limit; i--) out.add(spaceFile(matched.get(i)));
        return json(out);
    }

    private MockResponse download(Router.Call c, String id) {
        JsonObject f = files.get(id);
        byte[] bytes = f == null ? null : data.get(id);
        if (bytes == null) return error(404, "M_NOT_FOUND", "no content");
        String password = str(f.get("securityWall"), "password");
        if (password != null && !password.isEmpty() && !password.equals(c.query("password"))
                && !str(f, "owner").equals(c.user())) {
            return error(403, "M_FORBIDDEN", "password needed");
        }
        return Router.bytes(bytes, str(f, "mime"));
    }
}
