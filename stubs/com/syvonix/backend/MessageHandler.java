// Stand-in for the app's REST backend (part of BackendServer): channels, room commands, bots, customer cards, system notices, knowledge.
package com.syvonix.backend;

import static com.syvonix.backend.Router.error;
import static com.syvonix.backend.Router.json;
import static com.syvonix.backend.Router.ok;
import static com.syvonix.backend.Store.obj;
import static com.syvonix.backend.Store.str;
import static com.syvonix.backend.Store.strings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.gallarel.androidsdk.stub.InProcessHomeserver;

final class MessageHandler {

    /** Public fields only: a room state's own member and event maps stay out of the directory. */
    private static final Gson DIRECTORY_GSON = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.STATIC, Modifier.TRANSIENT).create();

    private final Store store;

    MessageHandler(Store store) {
        this.store = store;
    }

    /** A channel by room id, alias or alias name. */
    static JsonObject findChannel(Store store, String code) {
        if (code == null) return null;
        JsonObject ch = store.channels.get(code);
        if (ch != null) return view(ch);
        for (JsonObject c : store.channels.values()) {
            String alias = str(c, "roomAliasName");
            if (code.equals(alias) || (alias != null && code.equals("#" + alias + ":" + Store.domainOf(str(c, "creator"))))) {
                return view(c);
            }
        }
        return null;
    }

    /** Whether a channel already goes by that name. */
    private boolean named(String name) {
        for (JsonObject c : store.channels.values()) {
            if (name.equals(str(c, "name"))) return true;
        }
        return false;
    }

    /** QRCodeChannelResp shape (without the member list). */
    private static JsonObject view(JsonObject channel) {
        JsonObject out = channel.deepCopy();
        out.remove("members");
        out.remove("verifyBot");
        return out;
    }

    void register(Router r) {
        // ChannelApi
        r.on("POST", "channel/createRoom", c -> {
            JsonElement b = c.body();
            String creator = c.user();
            String aliasName = str(b, "room_alias_name");
            if (aliasName != null && findChannel(store, aliasName) != null) return error(409, "M_ROOM_IN_USE", "alias taken");
            String preset = str(b, "preset");
            String roomId = store.hooks.createChannel(creator, str(b, "name"), "public_chat".equals(preset));
            JsonObject ch = obj("roomId", roomId, "name", str(b, "name"), "topic", str(b, "topic"), "roomAliasName", aliasName,
                    "federate", false, "archived", false, "preset", preset, "creator", creator,
                    "createTime", String.valueOf(System.currentTimeMillis()), "members", Store.arr(Collections.singletonList(creator)));
            store.channels.put(roomId, ch);
            if (str(b, "topic") != null) store.hooks.sendState(creator, roomId, "m.room.topic", obj("topic", str(b, "topic")));
            String alias = aliasName == null ? null : "#" + aliasName + ":" + Store.domainOf(creator);
            return json(obj("room_alias", alias, "room_id", roomId));
        });
        // The public room directory of the chat server behind this backend (same host and port, as
        // the caller addressed it: the request URL names the socket's host, "localhost").
        r.on("POST", "channel/publicRooms", c -> {
            InProcessHomeserver homeserver = InProcessHomeserver.forUrl("http://" + c.header("Host"));
            JsonArray chunk = DIRECTORY_GSON.toJsonTree(homeserver.publicRooms()).getAsJsonArray();
            return json(obj("chunk", chunk, "total_room_count_estimate", chunk.size()));
        });
        r.on("GET", "channel/checkname/{name}", c -> findChannel(store, c.param("name")) == null && !named(c.param("name"))
                ? json(obj("status", 0, "message", "available")) : json(obj("status", 1, "message", "name taken")));
        r.on("POST", "channel/rooms/{roomId}/join", c -> join(c.param("roomId"), c.user(), false));
        r.on("POST", "channel/rooms/{roomId}/privateJoin", c -> join(c.param("roomId"),
                str(c.body(), "user_id") != null ? str(c.body(), "user_id") : c.user(), Store.bool(c.body(), "qrcode")));
        r.on("POST", "channel/rooms/{roomId}/archive", c -> archive(c.param("roomId"), c.user(), true));
        r.on("DELETE", "channel/rooms/{roomId}/archive", c -> archive(c.param("roomId"), c.user(), false));
        r.on("GET", "channel/channels/{roomId}", c -> {
            JsonObject ch = findChannel(store, c.param("roomId"));
            return ch == null ? error(404, "M_NOT_FOUND", "no channel") : json(ch);
        });
        r.on("POST", "channel/verify/invite", c -> {
            JsonObject ch = store.channels.get(str(c.body(), "roomId"));
            if (ch == null) return error(404, "M_NOT_FOUND", "no channel");
            ch.addProperty("verifyBot", true);
            for (JsonElement bot : store.list("verifyBots")) store.hooks.invite(c.user(), str(ch, "roomId"), bot.getAsString());
            return ok();
        });

        // CommandApi
        r.on("GET", "appCenter/command/rooms/{roomId}", c -> {
            String bot = c.query("botid");
            return json(obj("bot", filter(store.list("commands/bot"), bot), "private", store.list("commands/private"),
                    "public", store.list("commands/public"), "system", store.list("commands/system")));
        });
        r.on("POST", "appCenter/command/dispatch", c -> {
            String command = str(c.body(), "command");
            JsonArray contents = new JsonArray();
            for (JsonElement e : store.list("commandResults/" + command)) contents.add(e);
            store.list("dispatchedCommands").add(obj("roomId", c.query("roomId"), "user", c.user(),
                    "command", command, "params", c.body().getAsJsonObject().get("params")));
            return json(obj("returnType", contents.size() == 0 ? "none" : "list", "contents", contents));
        });

        // BotApi
        r.on("GET", "fc/bot/getCommand/{botId}", c -> json(obj("botId", c.param("botId"),
                "commands", store.list("botCommands/" + c.param("botId")))));
        r.on("GET", "fc/bot/navigation/{botId}", c -> {
            JsonArray nav = store.list("botNavigation/" + c.param("botId"));
            return json(nav.size() > 0 ? nav.get(0) : obj("title", null, "items", new JsonArray()));
        });
        r.on("POST", "fc/bot/input/{fcid}", c -> {
            List<String> levels = strings(c.body(), "level_param");
            String key = String.join("/", levels);
            return json(obj("tipMsg", "", "messages", store.list("botInput/" + c.param("fcid") + "/" + key)));
        });

        // CustomerApi
        r.on("GET", "cczqCustomer/customer/{bfcid}/cust_info_more/{cfcid}", c -> json(obj("results",
                store.list("customerInfo/" + c.param("bfcid") + "/" + c.param("cfcid")))));
        r.on("GET", "cczqCustomer/customer/{bfcid}/cust_see_crm/{cfcid}", c -> json(obj("results",
                store.list("customerCrm/" + c.param("bfcid") + "/" + c.param("cfcid")))));
        r.on("POST", "swan/bot/dispatch/alert", c -> {
            JsonObject notice = Store.copy(c.body());
            String id = store.newId("alert");
            notice.addProperty("id", id);
            store.list("systemNotices").add(notice);
            store.hooks.sendMessage(c.user(), str(notice, "roomId"), obj("msgtype", "m.alert", "body", "dispatch", "notice", notice));
            return json(new JsonPrimitive(id));
        });
        r.on("POST", "platform/{appType}/rooms/{roomId}/add/members", c -> {
            String inviter = str(c.body(), "fcid") != null ? str(c.body(), "fcid") : c.user();
            for (String to : strings(c.body(), "toFcids")) store.hooks.invite(inviter, c.param("roomId"), to);
            JsonObject ch = store.channels.get(c.param("roomId"));
            if (ch != null) for (String to : strings(c.body(), "toFcids")) addMember(ch, to);
            return ok();
        });
        r.on("GET", "swan/knowledge/search/{group}/{key}", c -> {
            List<JsonElement> hits = new ArrayList<>();
            JsonArray tabs = new JsonArray();
            for (JsonElement k : store.list("knowledge")) {
                String group = str(k, "group");
                if (group != null && !contains(tabs, group)) tabs.add(group);
                boolean inGroup = "all".equals(c.param("group")) || "全部".equals(c.param("group")) || c.param("group").equals(group);
                if (inGroup && (Store.contains(str(k, "standardQuestion"), c.param("key"))
                        || Store.contains(str(k, "similarQuestion"), c.param("key")) || Store.contains(str(k, "answer"), c.param("key")))) {
                    hits.add(k);
                }
            }
            int page = c.queryInt("page", 0);
            return json(obj("tab", tabs, "result", obj("total", hits.size(),
                    "source", Store.page(hits, page, c.queryInt("size", 10), page == 0))));
        });
    }

    private static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) if (s.equals(e.getAsString())) return true;
        return false;
    }

    private static JsonArray filter(JsonArray commands, String botId) {
        if (botId == null) return commands;
        JsonArray out = new JsonArray();
        for (JsonElement e : commands) if (botId.equals(str(e, "userId"))) out.add(e);
        return out;
    }

    private static void addMember(JsonObject ch, String user) {
        JsonArray members = ch.getAsJsonArray("members");
        if (!contains(members, user)) members.add(user);
    }

    private MockResponse join(String roomId, String user, boolean qrcode) {
        JsonObject ch = store.channels.get(roomId);
        if (ch == null) return error(404, "M_NOT_FOUND", "no channel");
        String alias = str(ch, "roomAliasName") == null ? null : "#" + str(ch, "roomAliasName") + ":" + Store.domainOf(str(ch, "creator"));
        if (Store.bool(ch, "archived") || (!"public_chat".equals(str(ch, "preset")) && !qrcode)) {
            return json(obj("room_id", roomId, "roomAlias", alias, "status", 1, "message", "channel closed to joining"));
        }
        addMember(ch, user);
        store.hooks.join(user, roomId);
        return json(obj("room_id", roomId, "roomAlias", alias, "status", 0, "message", null));
    }

    /** The channel's record, and its room's state through an m.room.archive event of the user. */
    private MockResponse archive(String roomId, String user, boolean archived) {
        JsonObject ch = store.channels.get(roomId);
        if (ch == null) return error(404, "M_NOT_FOUND", "no channel");
        ch.addProperty("archived", archived);
        store.hooks.sendState(user, roomId, "m.room.archive", obj("archive", archived));
        return ok();
    }
}
