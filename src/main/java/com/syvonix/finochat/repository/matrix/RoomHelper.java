/*
 * Derives what the UI shows for a Matrix room, and reads or rewrites the room topic. This code
 * treats the topic as a JSON object that holds the visible text under "topic" and settings such as
 * "group_property", "isWaterMark", "isSendEnterRoom" and "isFirstLoadMessage". getRoomDisplayName
 * tries direct-chat peers, customer-service dispatch rooms, the room's own name or alias, and
 * finally a member-name summary built by getMemberNamesSummary and truncateText. The build*Json
 * methods return a complete new topic string with one key replaced and the other keys of an object
 * topic kept; they do not send it. The remaining methods wrap room tags, power levels and
 * membership lookups on the SDK's Room and RoomState.
 */
package com.syvonix.finochat.repository.matrix;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.TextUtilsKt;
import com.syvonix.finochat.model.room.GroupProperty;
import com.syvonix.finochat.repository.cache.RemarkManager;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.AccountType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.rest.model.User;

public class RoomHelper {



    /**
     * Uses type 0, so a room without a name or alias falls back to a list of member names.
     */
    public static String getRoomDisplayName(Context context, MXSession session, Room room) {
        return getRoomDisplayName(context, session, room, 0);
    }

    /**
     * @param type 0 无群名时显示成员名字，1 显示群名（人数），2 无群名时显示默认名
     */
    public static String getRoomDisplayName(Context context, MXSession session, Room room, int type) {
        // A null room yields null rather than an empty string, so callers must handle both.
        if (null == room) {
            return null;
        }

        String roomName = null;

        RoomState roomState = room.getState();

        // direct chat ?
        if (roomState.is_direct) {
            // In a direct chat the peer is the first member other than me; if no such member
            // exists, the method falls through to the group-style naming below.
            String userId = getDirectChatPeerId(roomState, session.getMyUserId());
            if (!TextUtils.isEmpty(userId)) {
                String remark = RemarkManager.instance.getDisplayName(userId);
                // RemarkManager gave back the bare id, so the room's computed name is preferred
                // when it is non-empty; otherwise the id itself is shown.
                if (TextUtils.equals(remark, userId)) {
                    roomName = room.getName(session.getMyUserId());
                    if (!TextUtils.isEmpty(roomName)) {
                        remark = roomName;
                    }
                }
                return remark;
            }
        }
        // Customer-service rooms are recognised from the JSON topic: only a custService entry of
        // type "dispatch" enters this branch, and what is shown depends on whether the app runs as
        // the staff or the retail account type.
        RoomTopic topic = new RoomTopic(roomState.topic);
        if (topic.getCustService() != null && topic.getCustService()
                .getType()
                .equals("dispatch")) {
            String appType = ChatHelper.getServiceOptions().getAppType();
            if (appType != null) {
                // Staff see the customer: their remark first, then the stored display name, then
                // the local part cut from the id.
                if (appType.equals(AccountType.STAFF.getValue())) {
                    final String retailId = topic.getCustService()
                            .getRetailId();
                    if (retailId != null) {
                        User retailUser = session.getDataHandler()
                                .getStore()
                                .getUser(retailId);
                        String remark = RemarkManager.instance
                                .getDisplayName(retailId);
                        if (!TextUtils.isEmpty(remark)) {
                            return remark;
                        } else if (retailUser != null && !TextUtils.isEmpty(retailUser.displayname)) {
                            return retailUser.displayname;
                        } else {
                            // Takes the text between "@" and the first ":", e.g. for "@bob:host"
                            // indexOf("@")+1 is 1 and indexOf(":") is 4, giving "bob".
                            return retailId.substring(
                                    retailId.indexOf("@") + 1,
                                    retailId.indexOf(":"));
                        }
                    }
                }
                // For retail apps the name depends on swan.dispatchMode: "A" always returns the
                // room's state name, which may be null, while "B" prefers the assigned staff
                // member's display name.
                if (appType.equals(AccountType.RETAIL.getValue())) {
                    if ("A".equals(ChatHelper.getServiceOptions().swan.dispatchMode)) {
                        roomName = roomState.name;
                        return roomName;
                    }
                    // With mode "B" and a staffId that is not in the local store, nothing is
                    // returned here and the generic naming below applies.
                    if ("B".equals(ChatHelper.getServiceOptions().swan.dispatchMode)) {
                        String staffId = topic.getCustService()
                                .getStaffId();
                        if (staffId == null) {
                            return roomState.name;
                        } else {
                            User staff = session.getDataHandler()
                                    .getStore()
                                    .getUser(staffId);
                            if (staff != null) {
                                roomName = staff.displayname;
                                return roomName;
                            }
                        }
                    }
                }
            }
        }

        // Generic naming order: explicit room name, then the canonical alias, then the first entry
        // of the alias list.
        if (!TextUtils.isEmpty(roomState.name)) {
            // use the defined one
            roomName = roomState.name;
        } else {
            String alias = roomState.alias;

            if (TextUtils.isEmpty(alias) && (roomState.getAliases().size() > 0)) {
                alias = roomState.getAliases().get(0);
            }

            if (!TextUtils.isEmpty(alias)) {
                roomName = alias;
            }
        }

        // Types 2 and 1 never fall back to member names; they use fixed strings from resources
        // instead.
        if (type == 2) {
            if (TextUtils.isEmpty(roomName)) {
                roomName = context
                        .getString(R.string.room_no_name);
            }
            return roomName;
        }
        if (type == 1) {
            // The count is of active members, e.g. a group named "Team" with 5 active members
            // gives "Team(5)", and an unnamed one gives the group string followed by "(5)".
            String suffix = "(" + room.getActiveMembers()
                    .size() + ")";
            if (TextUtils.isEmpty(roomName)) {
                roomName = context
                        .getString(R.string.room_name_group);
            }
            return roomName + suffix;
        }

        // Only type 0, or any value other than 1 and 2, reaches the member-name summary.
        if (TextUtils.isEmpty(roomName)) {
            return getMemberNamesSummary(context, session, roomState);
        }
        return roomName;
    }

    /**
     * Orders members by origin server timestamp, oldest first, returning the sign of the long
     * difference instead of casting it to int, which could wrap for large gaps.
     */
    private static int compareByOriginServerTs(RoomMember o1, RoomMember o2) {
        long d = o1.getOriginServerTs() - o2.getOriginServerTs();
        return d == 0 ? 0 : d < 0 ? -1 : 1;
    }

    /**
     * Builds a fallback name from members who have not left, excluding the current user, joined
     * with "、" in timestamp order and truncated.
     */
    private static String getMemberNamesSummary(Context context, MXSession session, RoomState roomState) {
        String roomName;


        String myUserId = session.getMyUserId();

        Collection<RoomMember> collection = roomState.getDisplayableMembers();
        ArrayList<RoomMember> members = new ArrayList<>();
        ArrayList<RoomMember> invites = new ArrayList<>();
        // Members who left are ignored entirely; invites collects every remaining member including
        // the current user, while members leaves the current user out.
        for (RoomMember member : collection) {
            if (!TextUtils.equals(member.membership, "leave")) {
                if (!TextUtils.equals(member.getUserId(), myUserId)) {
                    members.add(member);
                }
                invites.add(member);
            }
        }

        Collections.sort(members, (o1, o2) -> compareByOriginServerTs(o1, o2));

        if (members.size() == 0) {
            // No other members means any single remaining entry is the current user: the invite
            // text is shown when that membership is "invite", else the generic group name, and any
            // other count yields an empty string.
            if (invites.size() == 1) {
                roomName = TextUtils.equals(invites.get(0).membership, "invite")
                        ? context.getString(R.string.room_invite)
                        : context.getString(R.string.room_name_group);
            } else {
                roomName = "";
            }
        } else {
            List<String> displayNames = new ArrayList<>();
            for (RoomMember member : members) {
                // Each name comes from RemarkManager, not from the member's room display name.
                String displayName = RemarkManager.instance
                        .getDisplayName(member.getUserId());
                displayNames.add(displayName);
            }
            String result = TextUtils.join("、", displayNames);
            // The limit of 32 is measured with TextUtilsKt.getContentLength per character, not by
            // char count.
            roomName = truncateText(result, 32, "...");
        }
        return roomName;
    }

    /**
     * Adds each character's content length until the running sum exceeds allowLength, then keeps
     * the first i characters plus postfix. With a per-character length of 2 and allowLength 32,
     * the sum is 32 after 16 characters and 34 after 17, so 17 characters and "..." are returned.
     */
    private static String truncateText(String srcText, int allowLength, String postfix) {
        int len = srcText.length();

        int i = 0, sum = 0;
        for (i = 0; i < len && sum <= allowLength; ++i) {
            String str = String.valueOf(srcText.charAt(i));
            sum += TextUtilsKt.getContentLength(str);
        }

        // The test is on i, so a string whose last character pushes the sum past the limit is
        // still returned whole.
        if (i == len) {
            return srcText;
        }

        return srcText.substring(0, i) + postfix;
    }

    /**
     * Without a room state, the raw user id is returned as the name.
     */
    public static String getMemberName(String userId, RoomState roomState) {
        if (roomState != null) {
            return roomState.getMemberName(userId);
        }
        return userId;
    }

    /**
     * Serializes property with a default Gson and stores the resulting element under
     * "group_property" in the topic object, replacing any earlier value. An empty topic starts a
     * new object, and a topic that parses but is not an object is replaced by a new object,
     * dropping its content.
     */
    public static String buildGroupPropertyJson(Room room, GroupProperty property) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String gpJsonstr = gson.toJson(property);
        JsonParser parser = new JsonParser();
        JsonElement gpJsonElement = parser.parse(gpJsonstr);
        String topic = room.getState().topic;
        JsonObject topicJsonObj = null;
        if (TextUtils.isEmpty(topic)) {
            topicJsonObj = new JsonObject();
            topicJsonObj.add("group_property", gpJsonElement);
        } else {
            try {
                parser = new JsonParser();
                JsonElement topicJsonElement = parser.parse(topic);
                if (topicJsonElement.isJsonObject()) {
                    topicJsonObj = topicJsonElement.getAsJsonObject();
                    if (topicJsonObj.has("group_property")) {
                        topicJsonObj.remove("group_property");
                    }
                } else {
                    topicJsonObj = new JsonObject();
                }
                topicJsonObj.add("group_property", gpJsonElement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A topic that fails to parse leaves the object null, so an empty string, not the old
        // topic, is returned.
        return topicJsonObj == null ? "" : gson.toJson(topicJsonObj);
    }

    /**
     * Same merge as buildGroupPropertyJson, but for the boolean "isWaterMark" key that isWaterMark
     * reads back.
     */
    public static String buildWaterMarkJson(Room room, Boolean iswater) {
        String topic = room.getState().topic;
        JsonObject topicJsonObj = null;
        if (TextUtils.isEmpty(topic)) {
            topicJsonObj = new JsonObject();
            topicJsonObj.addProperty("isWaterMark", iswater);
        } else {
            try {
                JsonParser parser = new JsonParser();
                JsonElement topicJsonElement = parser.parse(topic);
                if (topicJsonElement.isJsonObject()) {
                    topicJsonObj = topicJsonElement.getAsJsonObject();
                    if (topicJsonObj.has("isWaterMark")) {
                        topicJsonObj.remove("isWaterMark");
                    }
                } else {
                    topicJsonObj = new JsonObject();
                }
                topicJsonObj.addProperty("isWaterMark", iswater);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return topicJsonObj == null ? "" : new GsonBuilder().create()
                .toJson(topicJsonObj);
    }

    /**
     * Same merge for the visible "topic" text, so editing the text keeps the setting keys stored
     * beside it in an object topic.
     */
    public static String buildTopicJson(Room room, String topicText) {
        String topic = room.getState().topic;
        JsonObject topicJsonObj = null;
        if (TextUtils.isEmpty(topic)) {
            topicJsonObj = new JsonObject();
            topicJsonObj.addProperty("topic", topicText);
        } else {
            try {
                JsonParser parser = new JsonParser();
                JsonElement topicJsonElement = parser.parse(topic);
                if (topicJsonElement.isJsonObject()) {
                    topicJsonObj = topicJsonElement.getAsJsonObject();
                    if (topicJsonObj.has("topic")) {
                        topicJsonObj.remove("topic");
                    }
                } else {
                    topicJsonObj = new JsonObject();
                }
                topicJsonObj.addProperty("topic", topicText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return topicJsonObj == null ? "" : new GsonBuilder().create()
                .toJson(topicJsonObj);
    }

    /**
     * Absent, unparsable or non-object topics count as no watermark.
     */
    public static boolean isWaterMark(Room room) {
        return getBooleanTopicFlag(room, "isWaterMark");
    }

    public static boolean isSendEnterRoom(Room room) {
        return getBooleanTopicFlag(room, "isSendEnterRoom");
    }

    /**
     * Returns the boolean under key, defaulting to false; any exception from parsing or conversion
     * is swallowed silently, whereas the other readers print it.
     */
    private static boolean getBooleanTopicFlag(Room room, String key) {
        String topic = room.getState().topic;
        boolean res = false;
        if (TextUtils.isEmpty(topic)) {
            return res;
        } else {
            try {
                JsonParser parser = new JsonParser();
                JsonElement topicJsonElement = parser.parse(topic);
                if (topicJsonElement.isJsonObject()) {
                    JsonObject topicJsonObj = topicJsonElement.getAsJsonObject();
                    if (topicJsonObj.has(key)) {
                        res = topicJsonObj.get(key).getAsBoolean();
                    }
                }
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Defaults to true whenever the flag cannot be read, the opposite of the false default in
     * getBooleanTopicFlag.
     */
    public static boolean isFirstLoadMessage(Room room) {
        String topic = room.getState().topic;
        if (TextUtils.isEmpty(topic)) {
            return true;
        } else {
            try {
                JsonParser parser = new JsonParser();
                JsonElement topicJsonElement = parser.parse(topic);
                if (topicJsonElement.isJsonObject()) {
                    JsonObject topicJsonObj = topicJsonElement.getAsJsonObject();
                    if (topicJsonObj.has("isFirstLoadMessage")) {
                        return topicJsonObj.get("isFirstLoadMessage")
                                .getAsBoolean();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * A topic that is not a JSON object, such as plain text, yields an empty string rather than
     * the raw topic.
     */
    public static String getTopicText(Room room) {
        String topic = room.getState().topic;
        if (TextUtils.isEmpty(topic)) {
            return "";
        } else {
            try {
                JsonParser parser = new JsonParser();
                JsonElement topicJsonElement = parser.parse(topic);
                if (topicJsonElement.isJsonObject()) {
                    JsonObject topicJsonObj = topicJsonElement.getAsJsonObject();
                    if (topicJsonObj.has("topic")) {
                        return topicJsonObj.get("topic")
                                .getAsString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns the first topic state event in EventTimeComparator order, or null when there are
     * none; a single event is returned without sorting.
     */
    public static Event getTopicEvent(Room room) {
        Set<String> set = new HashSet<>();
        set.add(Event.EVENT_TYPE_STATE_ROOM_TOPIC);
        List<Event> list = room.getState()
                .getStateEvents(set);
        if (list == null || list.size() == 0) {
            return null;
        }
        if (list.size() > 1) {
            Collections.sort(list, new EventTimeComparator());
        }

        return list.get(0);
    }

    public static String getDirectChatPeerId(RoomState roomState, String myUid) {
        String userId = null;
        if (roomState.is_direct) {
            Collection<RoomMember> members = roomState.getMembers();
            for (RoomMember member : members) {
                String uid = member.getUserId();
                if (!uid.equals(myUid)) {
                    userId = uid;
                    break;
                }
            }
        }
        return userId;
    }

    /**
     * Looks among the room's account-data keys for the one tag that may be replaced: "delete" when
     * tag is "delete", otherwise "m.favourite" whatever tag is. That old tag, or null if absent,
     * is handed to replaceTag; with a null session or room nothing happens and callback is never
     * called.
     */
    public static void setRoomTag(MXSession session, Room room, String tag, ApiCallback<Void> callback) {
        if (session != null && room != null) {
            String oldTag = null;
            Set<String> tags = room.getAccountData().getKeys();
            if (tags != null) {
                String targetTag = "delete".equals(tag) ? "delete" :
                        "m.favourite";
                for (String tmpTag : tags) {
                    if (tmpTag != null && TextUtils.equals(tmpTag, targetTag)) {
                        oldTag = tmpTag;
                        break;
                    }
                }
            }
            // A non-null tag gets its order from tagOrderToBeAtIndex for index 0; a null tag uses
            // order 0.0.
            room.replaceTag(oldTag, tag,
                    tag != null ? session.tagOrderToBeAtIndex(0, Integer.MAX_VALUE, tag) : (Double) 0.0,
                    callback);
        }
    }

    /**
     * Calls the rooms REST client directly; with a null room or tag the call is skipped and
     * callback is never invoked.
     */
    public static void removeRoomTag(Room room, String tag, ApiCallback<Void> callback) {
        if (room != null) {
            if (tag != null) {
                room.getDataHandler()
                        .getDataRetriever()
                        .getRoomsRestClient()
                        .removeTag(room.getRoomId(), tag, callback);
            }
        }
    }

    /**
     * The callback is created here, so no caller learns whether removal succeeded.
     */
    public static void removeRoomTagQuietly(Room room, String tag) {
        removeRoomTag(room, tag, new SimpleApiCallback<Void>());
    }

    /**
     * Treats a power level of 100 or more as admin, e.g. 50 gives false and 100 gives true;
     * missing power-levels state also gives false.
     */
    public static boolean isUserPowerAdmin(String userId, Room room) {
        PowerLevels powerLevels = room.getState()
                .getPowerLevels();
        if (powerLevels != null) {
            float levels = powerLevels.getUserPowerLevel(userId);
            if (levels >= 100) {
                return true;
            }
        }
        return false;
    }


    /**
     * True only when the account-data keys contain "delete", the tag setRoomTag can place; a null
     * room gives false.
     */
    public static boolean hasDeleteTag(Room room) {
        if (room == null) {
            return false;
        }
        Set<String> tags = room.getAccountData().getKeys();
        if (tags != null) {
            for (String tmpTag : tags) {
                if (tmpTag != null && "delete".equals(tmpTag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The room must not be null, unlike in hasDeleteTag.
     */
    public static boolean isDirectRoom(Room room) {
        return room.getState().is_direct;
    }
}
