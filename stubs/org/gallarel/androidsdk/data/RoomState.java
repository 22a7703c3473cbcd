// Stand-in for the Matrix client SDK's RoomState: only the members this project calls.
package org.gallarel.androidsdk.data;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.util.JsonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state of a room at a point of its timeline, built by applying its state events: name, topic,
 * avatar, aliases, join rule, history visibility, power levels, members, and this product's room
 * flags (read from the m.room.create content and any state event that carries them).
 */
public class RoomState implements java.io.Serializable {
    public static final String HISTORY_VISIBILITY_SHARED = "shared";
    public static final String HISTORY_VISIBILITY_INVITED = "invited";
    public static final String HISTORY_VISIBILITY_JOINED = "joined";
    public static final String HISTORY_VISIBILITY_WORLD_READABLE = "world_readable";
    public static final String JOIN_RULE_PUBLIC = "public";
    public static final String JOIN_RULE_INVITE = "invite";

    private static final String[] FLAGS = {"isChannel", "is_direct", "is_secret", "archive", "enable_forward",
            "enable_favorite", "is_dispatch_room", "federate", "enable_watermark", "enable_snapshot", "isPublic"};

    public String roomId;
    public String name;
    public String topic;
    public String url;
    public String avatar_url;
    public String alias;
    public List<String> aliases;
    public String join_rule;
    public String history_visibility;
    public String creator;
    public boolean isChannel;
    public boolean is_direct;
    public boolean is_secret;
    public boolean archive;
    public boolean enable_forward = true;
    public boolean enable_favorite = true;
    public boolean is_dispatch_room;
    public boolean federate = true;
    public boolean enable_watermark;
    public boolean enable_snapshot = true;
    public boolean isPublic;

    private PowerLevels mPowerLevels;
    private final Map<String, RoomMember> mMembers = new LinkedHashMap<>();
    private final Map<String, Event> mStateEvents = new LinkedHashMap<>();
    private transient MXDataHandler mDataHandler;

    public void setDataHandler(MXDataHandler dataHandler) {
        mDataHandler = dataHandler;
    }

    public MXDataHandler getDataHandler() {
        return mDataHandler;
    }

    /** Applies one state event; events without a state key change nothing. */
    public synchronized boolean applyState(Event event) {
        if (event == null || event.stateKey == null) {
            return false;
        }
        mStateEvents.put(event.type + "|" + event.stateKey, event);
        JsonObject content = event.getContentAsJsonObject();
        switch (event.type) {
            case Event.EVENT_TYPE_STATE_ROOM_NAME:
                name = string(content, "name");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_TOPIC:
                topic = string(content, "topic");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_AVATAR:
                url = avatar_url = string(content, "url");
                break;
            case Event.EVENT_TYPE_STATE_CANONICAL_ALIAS:
                alias = string(content, "alias");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_ALIASES: {
                List<String> list = new ArrayList<>();
                if (content.has("aliases") && content.get("aliases").isJsonArray()) {
                    for (JsonElement element : content.getAsJsonArray("aliases")) {
                        list.add(element.getAsString());
                    }
                }
                aliases = list;
                break;
            }
            case Event.EVENT_TYPE_STATE_ROOM_JOIN_RULES:
                join_rule = string(content, "join_rule");
                isPublic = JOIN_RULE_PUBLIC.equals(join_rule);
                break;
            case Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY:
                history_visibility = string(content, "history_visibility");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_CREATE:
                creator = string(content, "creator");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS:
                mPowerLevels = JsonUtils.toClass(content, PowerLevels.class);
                break;
            case Event.EVENT_TYPE_STATE_ROOM_MEMBER: {
                RoomMember member = JsonUtils.toClass(content, RoomMember.class);
                if (member == null) {
                    member = new RoomMember();
                }
                member.setUserId(event.stateKey);
                member.setOriginServerTs(event.originServerTs);
                member.setOriginalEventId(event.eventId);
                member.setSender(event.getSender());
                mMembers.put(event.stateKey, member);
                break;
            }
            default:
                break;
        }
        for (String flag : FLAGS) {
            JsonElement value = content.get(flag);
            if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                try {
                    Field field = RoomState.class.getField(flag);
                    field.setBoolean(this, value.getAsBoolean());
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }
        return true;
    }

    private static String string(JsonObject content, String key) {
        JsonElement value = content.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAvatarUrl() {
        return avatar_url;
    }

    public String getHistoryVisibility() {
        return history_visibility;
    }

    public List<String> getAliases() {
        return aliases != null ? aliases : new ArrayList<>();
    }

    public PowerLevels getPowerLevels() {
        return mPowerLevels;
    }

    public void setPowerLevels(PowerLevels powerLevels) {
        mPowerLevels = powerLevels;
    }

    public synchronized Collection<RoomMember> getMembers() {
        return new ArrayList<>(mMembers.values());
    }

    /** Members that are joined or invited. */
    public synchronized Collection<RoomMember> getDisplayableMembers() {
        List<RoomMember> members = new ArrayList<>();
        for (RoomMember member : mMembers.values()) {
            if (RoomMember.MEMBERSHIP_JOIN.equals(member.membership) || RoomMember.MEMBERSHIP_INVITE.equals(member.membership)) {
                members.add(member);
            }
        }
        return members;
    }

    public synchronized RoomMember getMember(String userId) {
        return userId != null ? mMembers.get(userId) : null;
    }

    /** The display name of a member: its room name, its profile name, else its user id. */
    public String getMemberName(String userId) {
        RoomMember member = getMember(userId);
        if (member != null) {
            return member.getName(mDataHandler);
        }
        if (mDataHandler != null && mDataHandler.getUser(userId) != null
                && !TextUtils.isEmpty(mDataHandler.getUser(userId).displayname)) {
            return mDataHandler.getUser(userId).displayname;
        }
        return userId;
    }

    public synchronized Event getStateEvent(String type, String stateKey) {
        return mStateEvents.get(type + "|" + (stateKey == null ? "" : stateKey));
    }

    public synchronized List<Event> getStateEvents(Set<String> types) {
        List<Event> events = new ArrayList<>();
        for (Event event : mStateEvents.values()) {
            if (types == null || types.contains(event.type)) {
                events.add(event);
            }
        }
        return events;
    }

    public synchronized Collection<Event> getStateEvents() {
        return new ArrayList<>(mStateEvents.values());
    }

    public synchronized RoomState deepCopy() {
        RoomState copy = new RoomState();
        copy.roomId = roomId;
        copy.mDataHandler = mDataHandler;
        for (Event event : mStateEvents.values()) {
            copy.applyState(event);
        }
        if (mPowerLevels != null) {
            copy.mPowerLevels = mPowerLevels.deepCopy();
        }
        return copy;
    }
}
