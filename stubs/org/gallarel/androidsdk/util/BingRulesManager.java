// Stand-in for the Matrix client SDK's BingRulesManager: only the members this project calls.
package org.gallarel.androidsdk.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.bingrules.BingRule;
import org.gallarel.androidsdk.stub.ServerCall;
import org.gallarel.androidsdk.stub.ServerError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * The push rules of a session, as the homeserver keeps them for the user (account data
 * m.push_rules, {"global": {kind: [rule, ...]}}, which the sync brings). An event gets the first
 * enabled rule it fulfils, in the order override, content, room, sender, underride; with none, the
 * default message rule. A room's notification state is a rule of its own: MUTE an override rule
 * on the room id, MENTIONS_ONLY and ALL_MESSAGES_NOISY a room rule.
 */
public class BingRulesManager {
    public enum RoomNotificationState {
        ALL_MESSAGES_NOISY, ALL_MESSAGES, MENTIONS_ONLY, MUTE
    }

    public interface onBingRulesUpdateListener {
        void onBingRulesUpdate();
    }

    public interface onBingRuleUpdateListener {
        void onBingRuleUpdateSuccess();

        void onBingRuleUpdateFailure(String errorMessage);
    }

    private static final String[] KINDS = {BingRule.KIND_OVERRIDE, BingRule.KIND_CONTENT, BingRule.KIND_ROOM,
            BingRule.KIND_SENDER, BingRule.KIND_UNDERRIDE};

    private final MXDataHandler mDataHandler;
    private final List<onBingRulesUpdateListener> mListeners = new CopyOnWriteArrayList<>();
    private final BingRule mDefaultRule = new BingRule(BingRule.KIND_UNDERRIDE, ".m.rule.message", true, false, true);
    private JsonObject mRules = new JsonObject();

    public BingRulesManager(MXDataHandler dataHandler) {
        mDataHandler = dataHandler;
    }

    public void addBingRulesUpdateListener(onBingRulesUpdateListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeBingRulesUpdateListener(onBingRulesUpdateListener listener) {
        mListeners.remove(listener);
    }

    /** The rules the homeserver holds (the content of m.push_rules); listeners hear of them. */
    public void onPushRules(JsonElement content) {
        synchronized (this) {
            mRules = content != null && content.isJsonObject() && content.getAsJsonObject().get("global") instanceof JsonObject
                    ? content.getAsJsonObject().getAsJsonObject("global").deepCopy() : new JsonObject();
        }
        for (onBingRulesUpdateListener l : mListeners) {
            l.onBingRulesUpdate();
        }
    }

    public synchronized RoomNotificationState getRoomNotificationState(String roomId) {
        JsonObject override = rule(mRules, BingRule.KIND_OVERRIDE, roomId);
        if (override != null && enabled(override) && !notifies(override)) {
            return RoomNotificationState.MUTE;
        }
        JsonObject room = rule(mRules, BingRule.KIND_ROOM, roomId);
        if (room != null && enabled(room)) {
            return !notifies(room) ? RoomNotificationState.MENTIONS_ONLY
                    : tweak(room, "sound") != null ? RoomNotificationState.ALL_MESSAGES_NOISY : RoomNotificationState.ALL_MESSAGES;
        }
        return RoomNotificationState.ALL_MESSAGES;
    }

    public boolean isRoomNotificationsDisabled(String roomId) {
        RoomNotificationState state = getRoomNotificationState(roomId);
        return state == RoomNotificationState.MENTIONS_ONLY || state == RoomNotificationState.MUTE;
    }

    /** Replaces the room's own rules by the one of the state and puts the rules on the homeserver. */
    public void updateRoomNotificationState(String roomId, RoomNotificationState state, onBingRuleUpdateListener listener) {
        JsonObject rules;
        synchronized (this) {
            rules = mRules.deepCopy();
        }
        for (String kind : new String[]{BingRule.KIND_OVERRIDE, BingRule.KIND_ROOM}) {
            JsonObject old = rule(rules, kind, roomId);
            if (old != null) {
                rules.getAsJsonArray(kind).remove(old);
            }
        }
        if (state != RoomNotificationState.ALL_MESSAGES) {
            JsonObject rule = new JsonObject();
            rule.addProperty("rule_id", roomId);
            rule.addProperty("enabled", true);
            JsonArray actions = new JsonArray();
            actions.add(state == RoomNotificationState.ALL_MESSAGES_NOISY ? "notify" : "dont_notify");
            if (state == RoomNotificationState.ALL_MESSAGES_NOISY) {
                JsonObject sound = new JsonObject();
                sound.addProperty("set_tweak", "sound");
                sound.addProperty("value", "default");
                actions.add(sound);
            }
            rule.add("actions", actions);
            String kind = BingRule.KIND_ROOM;
            if (state == RoomNotificationState.MUTE) {
                kind = BingRule.KIND_OVERRIDE;
                JsonObject condition = new JsonObject();
                condition.addProperty("kind", "event_match");
                condition.addProperty("key", "room_id");
                condition.addProperty("pattern", roomId);
                JsonArray conditions = new JsonArray();
                conditions.add(condition);
                rule.add("conditions", conditions);
            }
            if (!(rules.get(kind) instanceof JsonArray)) {
                rules.add(kind, new JsonArray());
            }
            rules.getAsJsonArray(kind).add(rule);
        }
        JsonObject content = new JsonObject();
        content.add("global", rules);
        String failure = null;
        try {
            MXSession session = mDataHandler.getSession();
            session.server().setAccountData(session.getCredentials().accessToken, "m.push_rules", content);
            synchronized (this) {
                mRules = rules;
            }
        } catch (ServerError e) {
            failure = e.error.getLocalizedMessage();
        }
        String error = failure;
        ServerCall.post(() -> {
            if (listener != null) {
                if (error == null) {
                    listener.onBingRuleUpdateSuccess();
                } else {
                    listener.onBingRuleUpdateFailure(error);
                }
            }
            if (error == null) {
                for (onBingRulesUpdateListener l : mListeners) {
                    l.onBingRulesUpdate();
                }
            }
        });
    }

    /** The first enabled rule the event fulfils, else the default message rule. */
    public BingRule fulfilledBingRule(Event event) {
        if (event == null) {
            return null;
        }
        JsonObject json = JsonUtils.toJson(event);
        String displayName = mDataHandler.getMyUser() != null ? mDataHandler.getMyUser().displayname : null;
        synchronized (this) {
            for (String kind : KINDS) {
                if (mRules.get(kind) instanceof JsonArray) {
                    for (JsonElement element : mRules.getAsJsonArray(kind)) {
                        JsonObject rule = element.getAsJsonObject();
                        if (enabled(rule) && fulfils(kind, rule, json, displayName)) {
                            return bingRule(kind, rule);
                        }
                    }
                }
            }
        }
        return mDefaultRule;
    }

    private static boolean fulfils(String kind, JsonObject rule, JsonObject event, String displayName) {
        String id = str(rule, "rule_id");
        switch (kind) {
            case BingRule.KIND_ROOM:
                return id != null && id.equals(str(event, "room_id"));
            case BingRule.KIND_SENDER:
                return id != null && id.equals(str(event, "sender"));
            case BingRule.KIND_CONTENT:
                return glob(str(rule, "pattern"), value(event, "content.body"), true);
            default:
                // override and underride: every condition holds (only event_match and contains_display_name are known)
                if (rule.get("conditions") instanceof JsonArray) {
                    for (JsonElement c : rule.getAsJsonArray("conditions")) {
                        JsonObject condition = c.getAsJsonObject();
                        String key = str(condition, "key");
                        if ("contains_display_name".equals(str(condition, "kind"))
                                ? !glob(displayName, value(event, "content.body"), true)
                                : !"event_match".equals(str(condition, "kind"))
                                || !glob(str(condition, "pattern"), value(event, key), "content.body".equals(key))) {
                            return false;
                        }
                    }
                }
                return true;
        }
    }

    /** A glob (* and ?) on the whole value, or on whole words of it. */
    private static boolean glob(String pattern, String value, boolean words) {
        if (pattern == null || value == null) {
            return false;
        }
        String regex = Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        java.util.regex.Matcher m = Pattern.compile(words ? "(^|\\W)" + regex + "(\\W|$)" : regex,
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value);
        return words ? m.find() : m.matches();
    }

    /** The value under a dotted key of the event (e.g. content.body). */
    private static String value(JsonObject event, String key) {
        JsonElement e = event;
        for (String part : key == null ? new String[0] : key.split("\\.")) {
            e = e != null && e.isJsonObject() ? e.getAsJsonObject().get(part) : null;
        }
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject rule(JsonObject rules, String kind, String ruleId) {
        if (rules.get(kind) instanceof JsonArray) {
            for (JsonElement r : rules.getAsJsonArray(kind)) {
                if (r.isJsonObject() && ruleId != null && ruleId.equals(str(r.getAsJsonObject(), "rule_id"))) {
                    return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static BingRule bingRule(String kind, JsonObject rule) {
        JsonObject highlight = tweak(rule, "highlight");
        BingRule bing = new BingRule(kind, str(rule, "rule_id"), notifies(rule),
                highlight != null && (!highlight.has("value") || highlight.get("value").getAsBoolean()), tweak(rule, "sound") != null);
        bing.isDefault = rule.has("default") && rule.get("default").getAsBoolean();
        bing.conditions = JsonUtils.getGson().fromJson(rule.get("conditions"), List.class);
        bing.actions = JsonUtils.getGson().fromJson(rule.get("actions"), List.class);
        return bing;
    }

    private static boolean enabled(JsonObject rule) {
        return !rule.has("enabled") || rule.get("enabled").getAsBoolean();
    }

    private static boolean notifies(JsonObject rule) {
        JsonArray actions = rule.get("actions") instanceof JsonArray ? rule.getAsJsonArray("actions") : new JsonArray();
        return actions.contains(new JsonPrimitive("notify")) || actions.contains(new JsonPrimitive("coalesce"));
    }

    private static JsonObject tweak(JsonObject rule, String name) {
        if (rule.get("actions") instanceof JsonArray) {
            for (JsonElement a : rule.getAsJsonArray("actions")) {
                if (a.isJsonObject() && name.equals(str(a.getAsJsonObject(), "set_tweak"))) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }
}
