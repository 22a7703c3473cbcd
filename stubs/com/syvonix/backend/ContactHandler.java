// Stand-in for the app's REST backend (part of BackendServer): friends and friendship, contacts, tags, remarks, staff search, org branches, bots.
package com.syvonix.backend;

import static com.syvonix.backend.Router.error;
import static com.syvonix.backend.Router.json;
import static com.syvonix.backend.Router.ok;
import static com.syvonix.backend.Store.arr;
import static com.syvonix.backend.Store.obj;
import static com.syvonix.backend.Store.str;
import static com.syvonix.backend.Store.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

final class ContactHandler {

    private final Store store;

    ContactHandler(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.on("GET", "platform/users/{fcid}/contacts", this::contacts);
        r.on("POST", "fed/friendship/invite", this::invite);
        // The friendship answers of the conversation list (model AcceptInvitation / RejectInvitation).
        r.on("POST", "fed/friendship/accept", this::accept);
        r.on("POST", "fed/friendship/reject", this::reject);
        r.on("POST", "fed/friendship/delete", c -> {
            String fcid = str(c.body(), "fcid");
            String toFcid = str(c.body(), "toFcid");
            if (store.friends(fcid).remove(toFcid) == null) return error(404, "M_NOT_FOUND", "not friends");
            store.friends(toFcid).remove(fcid);
            return ok();
        });

        // Remarks
        r.on("GET", "remark/cust/{fcid}", c -> {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonObject> e : store.remarks(c.param("fcid")).entrySet()) out.add(e.getKey(), e.getValue());
            return json(out);
        });
        r.on("POST", "remark/cust/{fcid}", c -> {
            Map<String, JsonObject> remarks = store.remarks(c.param("fcid"));
            for (Map.Entry<String, JsonElement> e : c.body().getAsJsonObject().entrySet()) {
                remarks.put(e.getKey(), obj("remarkName", str(e.getValue(), "remarkName"), "desc", str(e.getValue(), "desc")));
            }
            return ok();
        });

        // Custom tags: tag name -> members, per owner
        r.on("POST", "tag/cust/add", c -> {
            Map<String, Set<String>> tags = store.tags(str(c.body(), "fcid"));
            String tag = str(c.body(), "tag");
            if (tag == null || tags.containsKey(tag)) return error(409, "M_TAG_IN_USE", "tag exists");
            tags.put(tag, new LinkedHashSet<>(strings(c.body(), "toFcid")));
            return ok();
        });
        r.on("POST", "tag/cust/edit", c -> {
            Map<String, Set<String>> tags = store.tags(str(c.body(), "fcid"));
            String tag = str(c.body(), "tag");
            String newTag = str(c.body(), "newTag");
            Set<String> members = tags.remove(tag);
            if (members == null) return error(404, "M_NOT_FOUND", "no tag " + tag);
            if (c.body().getAsJsonObject().has("toFcid") && !c.body().getAsJsonObject().get("toFcid").isJsonNull()) {
                members = new LinkedHashSet<>(strings(c.body(), "toFcid"));
            }
            tags.put(newTag != null && !newTag.isEmpty() ? newTag : tag, members);
            return ok();
        });
        r.on("DELETE", "tag/{fcid}/cust/{tag}", c -> store.tags(c.param("fcid")).remove(c.param("tag")) != null
                ? ok() : error(404, "M_NOT_FOUND", "no tag"));
        r.on("GET", "tag/{fcid}/cust", c -> json(arr(store.tags(c.param("fcid")).keySet())));
        r.on("GET", "tag/{fcid}/all", c -> {
            String fcid = c.param("fcid");
            JsonArray cust = new JsonArray();
            for (Map.Entry<String, Set<String>> e : store.tags(fcid).entrySet()) {
                JsonArray users = new JsonArray();
                for (String to : e.getValue()) users.add(obj("toFcid", to, "remark", remarkName(fcid, to)));
                cust.add(obj("tag", e.getKey(), "result", users, "type", 1));
            }
            return json(obj("cust", cust, "sys", store.list("sysTags/" + fcid)));
        });
        r.on("PUT", "tag/cust/{fcid}/tag/{toFcid}", c -> {
            Map<String, Set<String>> tags = store.tags(c.param("fcid"));
            String to = c.param("toFcid");
            List<String> wanted = strings(c.body(), "tags");
            for (Map.Entry<String, Set<String>> e : tags.entrySet()) {
                if (!wanted.contains(e.getKey())) e.getValue().remove(to);
            }
            for (String tag : wanted) tags.computeIfAbsent(tag, k -> new LinkedHashSet<>()).add(to);
            return ok();
        });
        r.on("GET", "tag/cust/{fcid}/tag/{toFcid}", c -> json(arr(tagsOf(c.param("fcid"), c.param("toFcid")))));

        // Staff directory
        r.on("GET", "fsc/local/search", c -> {
            String arg = c.query("arg");
            JsonArray out = new JsonArray();
            for (JsonObject u : store.users.values()) {
                if (Store.contains(str(u, "fcid"), arg) || Store.contains(AccountHandler.name(u), arg)
                        || Store.contains(str(u, "phone"), arg)) {
                    out.add(obj("fcid", str(u, "fcid"), "name", AccountHandler.name(u)));
                }
            }
            return json(out);
        });
        r.on("GET", "fsc/users/{fcid}/contacts/{contactType}", c -> json(branches("branches/" + c.param("contactType"))));
        r.on("GET", "fsc/users/{fcid}/contacts/{contactType}/{id}",
                c -> json(branches("branches/" + c.param("contactType") + "/" + c.param("id"))));
        r.on("GET", "uac/bot/getBot/{botId}", c -> {
            JsonObject bot = bot(store, c.param("botId"));
            return bot == null ? error(404, "M_NOT_FOUND", "no bot") : json(obj("fcid", str(bot, "fcid"), "description", str(bot, "description")));
        });
    }

    /** Org branches: the object "branches/<type>[/<id>]" a test or the start put in, else an empty list. */
    private JsonObject branches(String key) {
        JsonArray seeded = store.list(key);
        JsonArray branches = new JsonArray();
        JsonArray users = new JsonArray();
        for (JsonElement e : seeded) {
            if (e.getAsJsonObject().has("fcid")) users.add(e);
            else branches.add(e);
        }
        return obj("branches", branches, "users", users, "count", users.size());
    }

    static JsonObject bot(Store store, String botId) {
        for (JsonElement b : store.list("bots")) {
            if (botId != null && botId.equals(str(b, "fcid"))) return b.getAsJsonObject();
        }
        return null;
    }

    List<String> tagsOf(String fcid, String toFcid) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : store.tags(fcid).entrySet()) {
            if (e.getValue().contains(toFcid)) out.add(e.getKey());
        }
        return out;
    }

    private String remarkName(String fcid, String toFcid) {
        JsonObject remark = store.remarks(fcid).get(toFcid);
        return remark == null ? null : str(remark, "remarkName");
    }

    private MockResponse contacts(Router.Call c) {
        String fcid = c.param("fcid");
        JsonArray friends = new JsonArray();
        for (JsonObject f : store.friends(fcid).values()) {
            String to = str(f, "toFcid");
            JsonObject u = store.users.get(to);
            String name = remarkName(fcid, to) != null ? remarkName(fcid, to) : u == null ? store.hooks.displayName(to) : AccountHandler.name(u);
            friends.add(obj("toFcid", to, "roomId", str(f, "roomId"), "remark", name,
                    "chara", initial(name), "isBot", bot(store, to) != null));
        }
        return json(obj("RCSContacts", friends, "ExternalContacts", store.list("externalContacts/" + fcid),
                "CustomContacts", store.list("customContacts")));
    }

    private static String initial(String name) {
        if (name == null) return "#";
        String s = name.replaceFirst("^@", "");
        char ch = s.isEmpty() ? '#' : Character.toUpperCase(s.charAt(0));
        return ch >= 'A' && ch <= 'Z' ? String.valueOf(ch) : "#";
    }

    private MockResponse invite(Router.Call c) {
        String fcid = str(c.body(), "fcid");
        String to = str(c.body(), "toFcid");
        if (fcid == null || to == null) return error(400, "M_MISSING_PARAM", "fcid and toFcid");
        JsonObject friend = store.friends(fcid).get(to);
        if (friend != null) return json(obj("roomId", str(friend, "roomId")));
        for (JsonElement inv : store.invitations) {
            if (fcid.equals(str(inv, "fcid")) && to.equals(str(inv, "toFcid"))) return json(obj("roomId", str(inv, "roomId")));
        }
        String roomId = store.hooks.createRoom(fcid, Collections.singletonList(to), str(c.body(), "topic"), false);
        store.invitations.add(obj("fcid", fcid, "toFcid", to, "roomId", roomId, "token", str(c.body(), "token"),
                "remark", str(c.body(), "remark"), "appId", str(c.body(), "appId"), "ts", System.currentTimeMillis()));
        return json(obj("roomId", roomId));
    }

    /** Takes the invitation sent by toFcid to fcid (or the one of roomId) out of the pending list. */
    private JsonObject takeInvitation(JsonElement body) {
        String fcid = str(body, "fcid");
        String from = str(body, "toFcid");
        String roomId = str(body, "roomId");
        for (Iterator<JsonObject> it = store.invitations.iterator(); it.hasNext(); ) {
            JsonObject inv = it.next();
            boolean sameRoom = roomId != null && roomId.equals(str(inv, "roomId"));
            boolean samePair = fcid != null && fcid.equals(str(inv, "toFcid")) && (from == null || from.equals(str(inv, "fcid")));
            if (sameRoom || samePair) {
                it.remove();
                return inv;
            }
        }
        return null;
    }

    private MockResponse accept(Router.Call c) {
        JsonObject inv = takeInvitation(c.body());
        // A group room's invitation (not a friendship) is accepted by joining its room.
        if (inv == null && !Store.bool(c.body(), "isDirect") && str(c.body(), "roomId") != null) {
            store.hooks.join(str(c.body(), "fcid"), str(c.body(), "roomId"));
            return json(obj("roomId", str(c.body(), "roomId")));
        }
        if (inv == null) return error(404, "M_NOT_FOUND", "no such invitation");
        String from = str(inv, "fcid");
        String to = str(inv, "toFcid");
        String roomId = str(inv, "roomId");
        long now = System.currentTimeMillis();
        store.friends(from).put(to, obj("toFcid", to, "roomId", roomId, "since", now));
        store.friends(to).put(from, obj("toFcid", from, "roomId", roomId, "since", now));
        String remark = str(c.body(), "remark");
        if (remark != null && !remark.isEmpty()) store.remarks(to).put(from, obj("remarkName", remark, "desc", null));
        store.hooks.join(to, roomId);
        return json(obj("roomId", roomId));
    }

    private MockResponse reject(Router.Call c) {
        JsonObject inv = takeInvitation(c.body());
        if (inv != null) store.hooks.leave(str(inv, "toFcid"), str(inv, "roomId"));
        return inv == null ? error(404, "M_NOT_FOUND", "no such invitation") : json(obj("roomId", str(inv, "roomId")));
    }
}
