// Stand-in for the app's REST backend (part of BackendServer): global search over contacts, tags, channels, applets, knowledge and messages.
package com.syvonix.backend;

import static com.syvonix.backend.Router.json;
import static com.syvonix.backend.Store.obj;
import static com.syvonix.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SearchHandler {

    private final Store store;

    SearchHandler(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.on("POST", "platform/search", c -> {
            String me = c.user();
            String keyword = str(c.body(), "keyword");
            if (keyword == null) keyword = "";
            JsonArray contacts = new JsonArray();
            JsonArray byTag = new JsonArray();
            for (JsonObject u : store.users.values()) {
                String fcid = str(u, "fcid");
                if (fcid.equals(me)) continue;
                List<String> tags = new ArrayList<>();
                List<String> matchTag = new ArrayList<>();
                if (me != null) {
                    for (Map.Entry<String, Set<String>> e : store.tags(me).entrySet()) {
                        if (!e.getValue().contains(fcid)) continue;
                        tags.add(e.getKey());
                        if (Store.contains(e.getKey(), keyword)) matchTag.add(e.getKey());
                    }
                }
                JsonObject remark = me == null ? null : store.remarks(me).get(fcid);
                boolean hit = Store.contains(fcid, keyword) || Store.contains(AccountHandler.name(u), keyword)
                        || Store.contains(str(u, "phone"), keyword) || Store.contains(str(remark, "remarkName"), keyword);
                JsonObject info = obj("fcid", fcid, "name", AccountHandler.name(u), "tags", Store.arr(tags),
                        "practiceNum", str(u, "practiceNum"), "phone", str(u, "phone"), "email", str(u, "email"),
                        "hotline", str(u, "hotline"), "matchTag", Store.arr(matchTag));
                if (hit) contacts.add(info);
                if (!matchTag.isEmpty()) byTag.add(info);
            }
            JsonArray channels = new JsonArray();
            for (JsonObject ch : store.channels.values()) {
                if (Store.bool(ch, "archived")) continue;
                if (Store.contains(str(ch, "name"), keyword) || Store.contains(str(ch, "topic"), keyword)
                        || Store.contains(str(ch, "roomAliasName"), keyword)) {
                    JsonArray aliases = new JsonArray();
                    if (str(ch, "roomAliasName") != null) {
                        aliases.add("#" + str(ch, "roomAliasName") + ":" + Store.domainOf(str(ch, "creator")));
                    }
                    channels.add(obj("room_id", str(ch, "roomId"), "name", str(ch, "name"), "topic", str(ch, "topic"),
                            "avatar_url", null, "aliases", aliases));
                }
            }
            JsonArray applets = new JsonArray();
            for (JsonElement a : store.list("applets")) {
                if (Store.contains(str(a, "name"), keyword) || Store.contains(str(a, "coreDescription"), keyword)) {
                    applets.add(obj("appId", str(a, "appId"), "appAvatar", str(a, "logo"), "appTitle", str(a, "name"),
                            "appDescription", str(a, "coreDescription"), "appTag", str(a, "appClass")));
                }
            }
            JsonArray knowledge = new JsonArray();
            for (JsonElement k : store.list("knowledgeArticles")) {
                if (Store.contains(str(k, "title"), keyword) || Store.contains(str(k, "description"), keyword)) knowledge.add(k);
            }
            List<String> rooms = Store.strings(c.body(), "rooms");
            JsonArray messages = keyword.isEmpty() ? new JsonArray() : store.hooks.searchMessages(me, keyword, rooms);
            return json(obj("data", obj("contactInfo", contacts, "messageInfo", messages, "knowledgeInfo", knowledge,
                    "appletInfo", applets, "channelInfo", channels, "tagInfo", byTag)));
        });
    }
}
