// Stand-in for the app's REST backend (part of BackendServer): the applet store (catalogue, favourites, widget tags).
package com.syvonix.backend;

import static com.syvonix.backend.Router.error;
import static com.syvonix.backend.Router.json;
import static com.syvonix.backend.Router.ok;
import static com.syvonix.backend.Store.obj;
import static com.syvonix.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AppletHandler {

    private final Store store;
    /** Favourite applet ids per user, in the order added. */
    private final Map<String, Set<String>> favorites = new LinkedHashMap<>();

    AppletHandler(Store store) {
        this.store = store;
    }

    /** The published applets (FinStoreApp shape) that a test or the start put into "applets". */
    static JsonObject applet(Store store, String appId) {
        for (JsonElement a : store.list("applets")) {
            if (appId != null && appId.equals(str(a, "appId"))) return a.getAsJsonObject();
        }
        return null;
    }

    void register(Router r) {
        r.on("GET", "widget/client/widgets/all_tags", c -> {
            Set<String> tags = new LinkedHashSet<>();
            for (JsonElement a : store.list("applets")) {
                JsonElement t = a.getAsJsonObject().get("tags");
                if (t != null && t.isJsonArray()) for (JsonElement e : t.getAsJsonArray()) tags.add(e.getAsString());
            }
            return json(Store.arr(tags));
        });
        r.on("GET", "finstore/apps", c -> {
            String text = c.query("searchText");
            String developer = c.query("developerId");
            List<JsonElement> hits = new ArrayList<>();
            for (JsonElement a : store.list("applets")) {
                boolean byText = text == null || text.isEmpty() || Store.contains(str(a, "name"), text)
                        || Store.contains(str(a, "coreDescription"), text);
                boolean byDeveloper = developer == null || developer.isEmpty() || developer.equals(str(a, "developerId"));
                if (byText && byDeveloper) hits.add(view(a.getAsJsonObject(), c.query("userId")));
            }
            int pageNo = c.queryInt("pageNo", 0);
            JsonArray page = Store.page(hits, pageNo, c.queryInt("pageSize", 0), true);
            return json(obj("list", page, "total", hits.size()));
        });
        r.on("GET", "finstore/apps/{appId}", c -> {
            JsonObject a = applet(store, c.param("appId"));
            return a == null ? error(404, "M_NOT_FOUND", "no applet") : json(view(a, c.query("userId")));
        });
        // The applet's package: a zip of the files (name -> text) its "files" member holds.
        r.on("GET", "finstore/apps/{appId}/package", c -> {
            JsonObject a = applet(store, c.param("appId"));
            JsonElement files = a == null ? null : a.get("files");
            if (files == null || !files.isJsonObject()) return error(404, "M_NOT_FOUND", "no package");
            return Router.bytes(zip(files.getAsJsonObject()), "application/zip");
        });
        // What a download asks first: the package's length, without the package.
        r.on("HEAD", "finstore/apps/{appId}/package", c -> {
            JsonObject a = applet(store, c.param("appId"));
            JsonElement files = a == null ? null : a.get("files");
            if (files == null || !files.isJsonObject()) return Router.status(404);
            return Router.status(200).setHeader("Content-Type", "application/zip")
                    .setHeader("Content-Length", zip(files.getAsJsonObject()).length);
        });
        r.on("GET", "finstore/favorites", c -> {
            JsonArray list = new JsonArray();
            for (String id : favorites.getOrDefault(c.query("userId"), new LinkedHashSet<>())) {
                JsonObject a = applet(store, id);
                if (a != null) list.add(view(a, c.query("userId")));
            }
            return json(obj("list", list, "total", list.size()));
        });
        r.on("POST", "finstore/favorites", c -> {
            String appId = str(c.body(), "appId");
            if (applet(store, appId) == null) return error(404, "M_NOT_FOUND", "no applet");
            favorites.computeIfAbsent(str(c.body(), "userId"), k -> new LinkedHashSet<>()).add(appId);
            return ok();
        });
        r.on("DELETE", "finstore/favorites", c -> favorites.getOrDefault(c.query("userId"), new LinkedHashSet<>())
                .remove(c.query("appId")) ? ok() : error(404, "M_NOT_FOUND", "not a favourite"));
    }

    private static byte[] zip(JsonObject files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static JsonObject view(JsonObject applet, String userId) {
        return applet.deepCopy();
    }
}
