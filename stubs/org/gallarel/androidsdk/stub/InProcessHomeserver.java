// Stand-in for the Matrix homeserver the SDK talks to: an in-memory server inside the process,
// one per homeserver URL. It keeps users, devices and access tokens, rooms with their state and
// timelines, receipts, typing, tags and account data, and uploaded media; clients sync from it by
// stream position and are told when new data is there.
package org.gallarel.androidsdk.stub;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.rest.model.TokensChunkResponse;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoom;
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse;
import org.gallarel.androidsdk.rest.model.search.ContextMoreSearchResponse;
import org.gallarel.androidsdk.rest.model.sync.InviteState;
import org.gallarel.androidsdk.rest.model.sync.InvitedRoomSync;
import org.gallarel.androidsdk.rest.model.sync.RoomSync;
import org.gallarel.androidsdk.rest.model.sync.RoomSyncTimeline;
import org.gallarel.androidsdk.rest.model.sync.RoomsSyncResponse;
import org.gallarel.androidsdk.rest.model.sync.SyncResponse;
import org.gallarel.androidsdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class InProcessHomeserver {
    /** How many recent timeline events an initial sync gives per room. */
    public static final int INITIAL_SYNC_TIMELINE_LIMIT = 20;

    private static final Map<String, InProcessHomeserver> SERVERS = new HashMap<>();

    /** The server for a homeserver URL; the same URL (scheme, host, port) always gives the same server. */
    public static synchronized InProcessHomeserver forUrl(String url) {
        String key = keyOf(url);
        InProcessHomeserver server = SERVERS.get(key);
        if (server == null) {
            server = new InProcessHomeserver(domainOf(url));
            SERVERS.put(key, server);
        }
        return server;
    }

    public static InProcessHomeserver forUri(Uri uri) {
        return forUrl(uri == null ? null : uri.toString());
    }

    /** Forgets every server and all their data (for tests). */
    public static synchronized void resetAll() {
        SERVERS.clear();
    }

    private static String keyOf(String url) {
        if (url == null) {
            return "localhost";
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost() != null ? uri.getHost().toLowerCase(Locale.ROOT) : url;
        return host + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    private static String domainOf(String url) {
        if (url == null) {
            return "localhost";
        }
        Uri uri = Uri.parse(url);
        return uri.getHost() != null ? uri.getHost().toLowerCase(Locale.ROOT) : "localhost";
    }

    // ---------------------------------------------------------------------------------------------

    private static class Account {
        String userId;
        String password;
        String displayname;
        String avatarUrl;
        String statusMsg;
        boolean guest;
        final Map<String, JsonElement> accountData = new LinkedHashMap<>();
    }

    private static class Receipt {
        String eventId;
        long ts;
    }

    private static class RoomRecord {
        String roomId;
        final List<Event> timeline = new ArrayList<>();
        final Map<String, Event> state = new LinkedHashMap<>();
        final Map<String, Receipt> receipts = new HashMap<>();
        final Map<String, Map<String, Double>> tags = new HashMap<>();
        final Set<String> typing = new HashSet<>();

        String membership(String userId) {
            Event member = state.get(Event.EVENT_TYPE_STATE_ROOM_MEMBER + "|" + userId);
            if (member == null || !member.content.isJsonObject()) {
                return null;
            }
            JsonElement m = member.content.getAsJsonObject().get("membership");
            return m != null && m.isJsonPrimitive() ? m.getAsString() : null;
        }

        Set<String> usersWith(String... memberships) {
            Set<String> users = new HashSet<>();
            List<String> wanted = java.util.Arrays.asList(memberships);
            for (Event e : state.values()) {
                if (Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(e.type) && wanted.contains(membership(e.stateKey))) {
                    users.add(e.stateKey);
                }
            }
            return users;
        }

        int powerLevel(String userId) {
            Event pl = state.get(Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS + "|");
            if (pl == null || !pl.content.isJsonObject()) {
                return 0;
            }
            JsonObject c = pl.content.getAsJsonObject();
            if (c.has("users") && c.getAsJsonObject("users").has(userId)) {
                return c.getAsJsonObject("users").get(userId).getAsInt();
            }
            return c.has("users_default") ? c.get("users_default").getAsInt() : 0;
        }

        int requiredLevel(String key, int fallback) {
            Event pl = state.get(Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS + "|");
            if (pl == null || !pl.content.isJsonObject()) {
                return fallback;
            }
            JsonObject c = pl.content.getAsJsonObject();
            return c.has(key) && c.get(key).isJsonPrimitive() ? c.get(key).getAsInt() : fallback;
        }
    }

    private static class StreamItem {
        long pos;
        String roomId;
        Event event;              // timeline event, or null
        String ephemeralType;     // m.receipt / m.typing, or null
        String accountDataUser;   // user whose account data (m.tag, m.direct, ...) changed, or null
        Set<String> audience;     // who sees a timeline item
    }

    /** Media kept by the server. */
    public static class Media {
        public final byte[] bytes;
        public final String mimeType;
        public final String filename;

        Media(byte[] bytes, String mimeType, String filename) {
            this.bytes = bytes;
            this.mimeType = mimeType;
            this.filename = filename;
        }
    }

    /** Told (on the uploading thread, outside the server's lock) of each upload; the room, kind and content are null when not given. */
    public interface UploadListener {
        void onUpload(String userId, String contentUri, Media media, String roomId, String msgType, String content);
    }

    /** Told (on the main looper) when new data may be there for syncing clients. */
    public interface SyncListener {
        void onNewData();
    }

    /** Who sends the SMS codes (the app's REST backend): the user of a phone whose code matches, else null. */
    public interface SmsLogin {
        String userForSmsCode(String phone, String code);
    }

    public final String domain;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> tokenDevices = new HashMap<>();
    private final Set<String> kickedTokens = new HashSet<>();
    private final Map<String, RoomRecord> rooms = new LinkedHashMap<>();
    private final Map<String, String> aliases = new HashMap<>();
    private final Map<String, Media> media = new HashMap<>();
    private final List<StreamItem> stream = new ArrayList<>();
    private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();
    private final List<UploadListener> uploadListeners = new CopyOnWriteArrayList<>();
    private volatile SmsLogin smsLogin;
    private long streamPos;
    private long counter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The key the login JWTs are signed with. */
    private final byte[] jwtKey = UUID.randomUUID().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);

    private InProcessHomeserver(String domain) {
        this.domain = domain;
    }

    private String newId(String sigil) {
        counter++;
        return sigil + Long.toString(System.currentTimeMillis(), 36) + counter + ":" + domain;
    }

    private String newEventId() {
        counter++;
        return "$" + Long.toString(System.currentTimeMillis(), 36) + counter + ":" + domain;
    }

    /** A user id on this server for a local part or a full id. */
    public String userIdOf(String user) {
        if (user == null) {
            return null;
        }
        if (user.startsWith("@")) {
            return user.contains(":") ? user : user + ":" + domain;
        }
        return "@" + user + ":" + domain;
    }

    // ----------------------------------------------------------------- accounts, login, profile

    /** Creates an account. The user id is formed from the local part when it is not a full id. */
    public synchronized String registerUser(String user, String password, String displayName) {
        String userId = userIdOf(user);
        if (TextUtils.isEmpty(user) || accounts.containsKey(userId)) {
            throw new ServerError(400, "M_USER_IN_USE", "User ID already taken.");
        }
        Account account = new Account();
        account.userId = userId;
        account.password = password;
        account.displayname = displayName != null ? displayName : localPart(userId);
        account.accountData.put("m.push_rules", defaultPushRules(userId));
        accounts.put(userId, account);
        return userId;
    }

    /** The push rules a homeserver starts a user with: a message naming the user (id local part or display name) notifies. */
    private static JsonElement defaultPushRules(String userId) {
        String actions = "\"actions\": [\"notify\", {\"set_tweak\": \"sound\", \"value\": \"default\"}, {\"set_tweak\": \"highlight\"}]";
        return JsonUtils.parse("{\"global\": {"
                + "\"override\": [{\"rule_id\": \".m.rule.contains_display_name\", \"default\": true, \"enabled\": true,"
                + " \"conditions\": [{\"kind\": \"contains_display_name\"}], " + actions + "}],"
                + " \"content\": [{\"rule_id\": \".m.rule.contains_user_name\", \"default\": true, \"enabled\": true,"
                + " \"pattern\": " + new JsonPrimitive(localPart(userId)) + ", " + actions + "}]}}");
    }

    /**
     * Sets a user's password (and display name when given), creating the account when there is none.
     * A new password ends the user's other sessions (all but keepToken's and the trusted server's):
     * their tokens are answered with M_PWD_CHANGE_KICK from then on.
     */
    public synchronized String setPassword(String user, String password, String displayName, String keepToken) {
        Account account = accounts.get(userIdOf(user));
        if (account == null) {
            return registerUser(user, password, displayName);
        }
        if (!TextUtils.equals(account.password, password)) {
            for (java.util.Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> token = it.next();
                if (account.userId.equals(token.getValue()) && !token.getKey().equals(keepToken)
                        && !SERVICE_DEVICE.equals(tokenDevices.get(token.getKey()))) {
                    kickedTokens.add(token.getKey());
                    it.remove();
                }
            }
            mainHandler.post(() -> {
                for (SyncListener listener : listeners) {
                    listener.onNewData();
                }
            });
        }
        account.password = password;
        if (displayName != null) {
            account.displayname = displayName;
        }
        return account.userId;
    }

    /** An access token of an existing user for what a trusted server (the app's REST backend) does in the user's name. */
    public synchronized String tokenFor(String user) {
        Account account = accounts.get(userIdOf(user));
        if (account == null) {
            throw new ServerError(404, "M_NOT_FOUND", "Unknown user " + user);
        }
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (account.userId.equals(entry.getValue()) && SERVICE_DEVICE.equals(tokenDevices.get(entry.getKey()))) {
                return entry.getKey();
            }
        }
        return issueToken(account, SERVICE_DEVICE).accessToken;
    }

    private static final String SERVICE_DEVICE = "SERVICE";

    public synchronized boolean hasUser(String user) {
        return accounts.containsKey(userIdOf(user));
    }

    /** Password login: a new access token for a new (or the given) device. */
    public synchronized Credentials login(String user, String password, String deviceId) {
        Account account = accounts.get(userIdOf(user));
        if (account == null || account.guest || account.password == null || !TextUtils.equals(account.password, password)) {
            throw new ServerError(403, "M_FORBIDDEN", "Invalid username or password");
        }
        return issueToken(account, deviceId);
    }

    /** Token login: an access token of this server logs its user in on a new device. */
    public synchronized Credentials loginWithToken(String token, String deviceId) {
        String userId = tokens.get(token);
        if (userId == null) {
            throw new ServerError(403, "M_FORBIDDEN", "Invalid login token");
        }
        return issueToken(accounts.get(userId), deviceId);
    }

    public void setSmsLogin(SmsLogin smsLogin) {
        this.smsLogin = smsLogin;
    }

    /**
     * SMS login: the code the backend sent to the phone logs in the phone's user, whose account
     * (without a password) is made here on its first login. The backend is asked outside this
     * server's lock, as the backend calls this server under its own.
     */
    public Credentials loginWithSms(String phone, String code, String deviceId) {
        SmsLogin sms = smsLogin;
        if (sms == null) {
            throw new ServerError(400, "M_UNKNOWN", "SMS login is not available");
        }
        String user = sms.userForSmsCode(phone, code);
        if (user == null) {
            throw new ServerError(403, "M_FORBIDDEN", "Invalid verification code");
        }
        synchronized (this) {
            Account account = accounts.get(userIdOf(user));
            if (account == null) {
                account = accounts.get(registerUser(user, null, null));
            }
            return issueToken(account, deviceId);
        }
    }

    /** Guest login: a new guest account with its own token. */
    public synchronized Credentials loginAnonymous(String deviceName) {
        Account account = new Account();
        account.userId = newId("@guest");
        account.guest = true;
        account.displayname = deviceName;
        accounts.put(account.userId, account);
        return issueToken(account, null);
    }

    private Credentials issueToken(Account account, String deviceId) {
        Credentials credentials = new Credentials();
        credentials.userId = account.userId;
        credentials.homeServer = domain;
        credentials.accessToken = "syt_" + UUID.randomUUID().toString().replace("-", "");
        credentials.deviceId = !TextUtils.isEmpty(deviceId) ? deviceId : "DEV" + (++counter);
        tokens.put(credentials.accessToken, account.userId);
        tokenDevices.put(credentials.accessToken, credentials.deviceId);
        // What the login says of its holder, and the same signed as a JWT (HS256) for the app's other servers.
        credentials.payload = new HashMap<>();
        credentials.payload.put("sub", account.userId);
        credentials.payload.put("device_id", credentials.deviceId);
        credentials.payload.put("iat", System.currentTimeMillis() / 1000);
        credentials.authorization = jwt(JsonUtils.getGson().toJson(credentials.payload));
        return credentials;
    }

    private String jwt(String claims) {
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(jwtKey, "HmacSHA256"));
            return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void logout(String accessToken) {
        userOf(accessToken);
        tokens.remove(accessToken);
        tokenDevices.remove(accessToken);
    }

    /** The user an access token belongs to; a token that is not (or no longer) valid is refused. */
    public synchronized String userOf(String accessToken) {
        String userId = accessToken != null ? tokens.get(accessToken) : null;
        if (userId == null && kickedTokens.contains(accessToken)) {
            throw new ServerError(401, "M_PWD_CHANGE_KICK", "The password was changed in another session.");
        }
        if (userId == null) {
            throw new ServerError(401, "M_UNKNOWN_TOKEN", "Unrecognised access token.");
        }
        return userId;
    }

    public synchronized User getProfile(String userId) {
        Account account = accounts.get(userId);
        if (account == null) {
            throw new ServerError(404, "M_NOT_FOUND", "Profile was not found");
        }
        User user = new User();
        user.user_id = account.userId;
        user.displayname = account.displayname;
        user.avatar_url = account.avatarUrl;
        user.ext_status_msg = account.statusMsg;
        return user;
    }

    public synchronized List<User> searchUsers(String accessToken, String term) {
        userOf(accessToken);
        List<User> found = new ArrayList<>();
        String needle = term == null ? "" : term.toLowerCase(Locale.ROOT);
        for (Account account : accounts.values()) {
            if (!account.guest && (account.userId.toLowerCase(Locale.ROOT).contains(needle)
                    || (account.displayname != null && account.displayname.toLowerCase(Locale.ROOT).contains(needle)))) {
                found.add(getProfile(account.userId));
            }
        }
        return found;
    }

    public synchronized void setDisplayName(String accessToken, String displayName) {
        Account account = accounts.get(userOf(accessToken));
        account.displayname = displayName;
        updateMemberEvents(account);
    }

    public synchronized void setAvatarUrl(String accessToken, String avatarUrl) {
        Account account = accounts.get(userOf(accessToken));
        account.avatarUrl = avatarUrl;
        updateMemberEvents(account);
    }

    /** A profile change is sent to each joined room as a new member event. */
    private void updateMemberEvents(Account account) {
        for (RoomRecord room : rooms.values()) {
            if (RoomMember.MEMBERSHIP_JOIN.equals(room.membership(account.userId))) {
                appendEvent(room, account.userId, Event.EVENT_TYPE_STATE_ROOM_MEMBER, account.userId,
                        memberContent(account, RoomMember.MEMBERSHIP_JOIN, null), null);
            }
        }
    }

    public synchronized void setAccountData(String accessToken, String type, JsonElement content) {
        String userId = userOf(accessToken);
        accounts.get(userId).accountData.put(type, content);
        StreamItem item = new StreamItem();
        item.accountDataUser = userId;
        push(item);
    }

    public synchronized JsonElement getAccountData(String accessToken, String type) {
        return accounts.get(userOf(accessToken)).accountData.get(type);
    }

    private static String localPart(String userId) {
        int colon = userId.indexOf(':');
        return userId.substring(1, colon > 0 ? colon : userId.length());
    }

    private JsonObject memberContent(Account account, String membership, String reason) {
        JsonObject content = new JsonObject();
        content.addProperty("membership", membership);
        if (account != null) {
            if (account.displayname != null) {
                content.addProperty("displayname", account.displayname);
            }
            if (account.avatarUrl != null) {
                content.addProperty("avatar_url", account.avatarUrl);
            }
        }
        if (reason != null) {
            content.addProperty("reason", reason);
        }
        return content;
    }

    // ----------------------------------------------------------------- rooms

    private RoomRecord room(String roomIdOrAlias) {
        String roomId = roomIdOrAlias != null && roomIdOrAlias.startsWith("#") ? aliases.get(roomIdOrAlias) : roomIdOrAlias;
        RoomRecord room = roomId != null ? rooms.get(roomId) : null;
        if (room == null) {
            throw new ServerError(404, "M_NOT_FOUND", "Unknown room " + roomIdOrAlias);
        }
        return room;
    }

    private RoomRecord joinedRoom(String userId, String roomId) {
        RoomRecord room = room(roomId);
        if (!RoomMember.MEMBERSHIP_JOIN.equals(room.membership(userId))) {
            throw new ServerError(403, "M_FORBIDDEN", userId + " not in room " + roomId);
        }
        return room;
    }

    /**
     * Creates a room. Known keys of the parameters: name, topic, preset or visibility, invite (user
     * ids), is_direct, room_alias_name, initial_state (state events), power_level_content_override.
     * Every other key is kept in the room's m.room.create content.
     */
    public synchronized String createRoom(String accessToken, JsonObject params) {
        String userId = userOf(accessToken);
        if (params == null) {
            params = new JsonObject();
        }
        RoomRecord room = new RoomRecord();
        room.roomId = newId("!");
        rooms.put(room.roomId, room);

        JsonObject create = new JsonObject();
        create.addProperty("creator", userId);
        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
            switch (entry.getKey()) {
                case "name": case "topic": case "invite": case "initial_state":
                case "power_level_content_override": case "room_alias_name":
                    break;
                default:
                    create.add(entry.getKey(), entry.getValue());
            }
        }
        appendEvent(room, userId, Event.EVENT_TYPE_STATE_ROOM_CREATE, "", create, null);
        appendEvent(room, userId, Event.EVENT_TYPE_STATE_ROOM_MEMBER, userId,
                memberContent(accounts.get(userId), RoomMember.MEMBERSHIP_JOIN, null), null);

        JsonObject powerLevels = new JsonObject();
        JsonObject users = new JsonObject();
        users.addProperty(userId, 100);
        powerLevels.add("users", users);
        powerLevels.addProperty("users_default", 0);
        powerLevels.addProperty("events_default", 0);
        powerLevels.addProperty("state_default", 50);
        powerLevels.addProperty("ban", 50);
        powerLevels.addProperty("kick", 50);
        powerLevels.addProperty("redact", 50);
        powerLevels.addProperty("invite", 0);
        if (params.has("power_level_content_override") && params.get("power_level_content_override").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : params.getAsJsonObject("power_level_content_override").entrySet()) {
                powerLevels.add(entry.getKey(), entry.getValue());
            }
        }
        appendEvent(room, userId, Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS, "", powerLevels, null);

        String preset = params.has("preset") ? params.get("preset").getAsString()
                : ("public".equals(params.has("visibility") ? params.get("visibility").getAsString() : null)
                ? "public_chat" : "private_chat");
        appendEvent(room, userId, Event.EVENT_TYPE_STATE_ROOM_JOIN_RULES, "",
                single("join_rule", "public_chat".equals(preset) ? "public" : "invite"), null);
        appendEvent(room, userId, Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY, "", single("history_visibility", "shared"), null);

        if (params.has("initial_state") && params.get("initial_state").isJsonArray()) {
            for (JsonElement element : params.getAsJsonArray("initial_state")) {
                JsonObject state = element.getAsJsonObject();
                appendEvent(room, userId, state.get("type").getAsString(),
                        state.has("state_key") ? state.get("state_key").getAsString() : "", state.get("content"), null);
            }
        }
        if (params.has("name") && !params.get("name").isJsonNull()) {
            appendEvent(room, userId, Event.EVENT_TYPE_STATE_ROOM_NAME, "", single("name", params.get("name").getAsString()), null);
        }
        if (params.has("topic") && !params.get("topic").isJsonNull()) {
            appendEvent(room, userId, Event.EVENT_TYPE_STATE_ROOM_TOPIC, "", single("topic", params.get("topic").getAsString()), null);
        }
        if (params.has("room_alias_name") && !params.get("room_alias_name").isJsonNull()) {
            String alias = "#" + params.get("room_alias_name").getAsString() + ":" + domain;
            aliases.put(alias, room.roomId);
            JsonObject content = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(alias);
            content.add("aliases", list);
            appendEvent(room, userId, Event.EVENT_TYPE_STATE_ROOM_ALIASES, domain, content, null);
        }
        if (params.has("invite") && params.get("invite").isJsonArray()) {
            boolean direct = params.has("is_direct") && params.get("is_direct").getAsBoolean();
            for (JsonElement invitee : params.getAsJsonArray("invite")) {
                doInvite(room, userId, invitee.getAsString(), direct);
            }
        }
        return room.roomId;
    }

    private static JsonObject single(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    public synchronized String joinRoom(String accessToken, String roomIdOrAlias) {
        String userId = userOf(accessToken);
        RoomRecord room = room(roomIdOrAlias);
        String membership = room.membership(userId);
        if (RoomMember.MEMBERSHIP_JOIN.equals(membership)) {
            return room.roomId;
        }
        if (RoomMember.MEMBERSHIP_BAN.equals(membership)) {
            throw new ServerError(403, "M_FORBIDDEN", "You are banned from this room");
        }
        Event joinRules = room.state.get(Event.EVENT_TYPE_STATE_ROOM_JOIN_RULES + "|");
        boolean isPublic = joinRules != null && "public".equals(joinRules.content.getAsJsonObject().get("join_rule").getAsString());
        if (!isPublic && !RoomMember.MEMBERSHIP_INVITE.equals(membership)) {
            throw new ServerError(403, "M_FORBIDDEN", "You are not invited to this room.");
        }
        appendEvent(room, userId, Event.EVENT_TYPE_STATE_ROOM_MEMBER, userId,
                memberContent(accounts.get(userId), RoomMember.MEMBERSHIP_JOIN, null), null);
        return room.roomId;
    }

    public synchronized void leaveRoom(String accessToken, String roomId) {
        String userId = userOf(accessToken);
        RoomRecord room = room(roomId);
        String membership = room.membership(userId);
        if (!RoomMember.MEMBERSHIP_JOIN.equals(membership) && !RoomMember.MEMBERSHIP_INVITE.equals(membership)) {
            throw new ServerError(403, "M_FORBIDDEN", userId + " not in room " + roomId);
        }
        appendEvent(room, userId, Event.EVENT_TYPE_STATE_ROOM_MEMBER, userId,
                memberContent(accounts.get(userId), RoomMember.MEMBERSHIP_LEAVE, null), null);
    }

    public synchronized void invite(String accessToken, String roomId, String invitee) {
        String userId = userOf(accessToken);
        RoomRecord room = joinedRoom(userId, roomId);
        if (room.powerLevel(userId) < room.requiredLevel("invite", 0)) {
            throw new ServerError(403, "M_FORBIDDEN", "You don't have permission to invite users");
        }
        doInvite(room, userId, invitee, false);
    }

    private void doInvite(RoomRecord room, String sender, String invitee, boolean direct) {
        String inviteeId = userIdOf(invitee);
        Account account = accounts.get(inviteeId);
        if (account == null) {
            throw new ServerError(404, "M_NOT_FOUND", "Unknown user " + invitee);
        }
        String membership = room.membership(inviteeId);
        if (RoomMember.MEMBERSHIP_JOIN.equals(membership) || RoomMember.MEMBERSHIP_BAN.equals(membership)) {
            throw new ServerError(403, "M_FORBIDDEN", inviteeId + " is already in the room.");
        }
        JsonObject content = memberContent(account, RoomMember.MEMBERSHIP_INVITE, null);
        if (direct) {
            content.addProperty("is_direct", true);
        }
        appendEvent(room, sender, Event.EVENT_TYPE_STATE_ROOM_MEMBER, inviteeId, content, null);
    }

    public synchronized void kick(String accessToken, String roomId, String target, String reason) {
        String userId = userOf(accessToken);
        RoomRecord room = joinedRoom(userId, roomId);
        String targetId = userIdOf(target);
        String membership = room.membership(targetId);
        if (!RoomMember.MEMBERSHIP_JOIN.equals(membership) && !RoomMember.MEMBERSHIP_INVITE.equals(membership)) {
            throw new ServerError(403, "M_FORBIDDEN", targetId + " is not in the room");
        }
        if (room.powerLevel(userId) < room.requiredLevel("kick", 50) || room.powerLevel(userId) <= room.powerLevel(targetId)) {
            throw new ServerError(403, "M_FORBIDDEN", "You don't have permission to kick this user");
        }
        appendEvent(room, userId, Event.EVENT_TYPE_STATE_ROOM_MEMBER, targetId,
                memberContent(accounts.get(targetId), RoomMember.MEMBERSHIP_LEAVE, reason), null);
    }

    /** Sends a message-like event; the transaction id comes back in the event's unsigned data. */
    public synchronized String sendEvent(String accessToken, String roomId, String type, JsonElement content, String txnId) {
        String userId = userOf(accessToken);
        RoomRecord room = joinedRoom(userId, roomId);
        JsonObject plEvents = null;
        Event pl = room.state.get(Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS + "|");
        if (pl != null && pl.content.getAsJsonObject().has("events")) {
            plEvents = pl.content.getAsJsonObject().getAsJsonObject("events");
        }
        int required = plEvents != null && plEvents.has(type) ? plEvents.get(type).getAsInt() : room.requiredLevel("events_default", 0);
        if (room.powerLevel(userId) < required) {
            throw new ServerError(403, "M_FORBIDDEN", "You don't have permission to post that to the room.");
        }
        return appendEvent(room, userId, type, null, content, txnId).eventId;
    }

    public synchronized String sendStateEvent(String accessToken, String roomId, String type, String stateKey, JsonElement content) {
        String userId = userOf(accessToken);
        RoomRecord room = joinedRoom(userId, roomId);
        if (room.powerLevel(userId) < room.requiredLevel("state_default", 50)
                && !(Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(type) && userId.equals(stateKey))) {
            throw new ServerError(403, "M_FORBIDDEN", "You don't have permission to change the room state.");
        }
        if (Event.EVENT_TYPE_STATE_ROOM_ALIASES.equals(type) && content != null && content.isJsonObject()
                && content.getAsJsonObject().has("aliases")) {
            for (JsonElement alias : content.getAsJsonObject().getAsJsonArray("aliases")) {
                aliases.put(alias.getAsString(), roomId);
            }
        }
        return appendEvent(room, userId, type, stateKey == null ? "" : stateKey, content, null).eventId;
    }

    /** Redacts an event: its content is emptied and a redaction event is sent. */
    public synchronized Event redact(String accessToken, String roomId, String eventId, String reason) {
        String userId = userOf(accessToken);
        RoomRecord room = joinedRoom(userId, roomId);
        Event target = null;
        for (Event e : room.timeline) {
            if (e.eventId.equals(eventId)) {
                target = e;
            }
        }
        if (target == null) {
            throw new ServerError(404, "M_NOT_FOUND", "Unknown event " + eventId);
        }
        if (!userId.equals(target.sender) && room.powerLevel(userId) < room.requiredLevel("redact", 50)) {
            throw new ServerError(403, "M_FORBIDDEN", "You don't have permission to redact this event");
        }
        JsonObject content = new JsonObject();
        if (reason != null) {
            content.addProperty("reason", reason);
        }
        Event redaction = appendEvent(room, userId, Event.EVENT_TYPE_REDACTION, null, content, null);
        redaction.redacts = eventId;
        target.content = new JsonObject();
        if (target.unsigned == null) {
            target.unsigned = new Event.UnsignedData();
        }
        target.unsigned.redacted_because = copy(redaction);
        return copy(redaction);
    }

    public synchronized List<Event> getStateEvents(String accessToken, String roomId) {
        String userId = userOf(accessToken);
        RoomRecord room = room(roomId);
        if (room.membership(userId) == null) {
            throw new ServerError(403, "M_FORBIDDEN", userId + " not in room " + roomId);
        }
        List<Event> events = new ArrayList<>();
        for (Event e : room.state.values()) {
            events.add(copy(e));
        }
        return events;
    }

    public synchronized List<User> getJoinedMembers(String accessToken, String roomId) {
        String userId = userOf(accessToken);
        RoomRecord room = joinedRoom(userId, roomId);
        List<User> users = new ArrayList<>();
        for (String member : room.usersWith(RoomMember.MEMBERSHIP_JOIN)) {
            users.add(getProfile(member));
        }
        return users;
    }

    /** All rooms whose join rule is public, with their names and sizes. */
    public synchronized List<String> publicRoomIds() {
        List<String> ids = new ArrayList<>();
        for (RoomRecord room : rooms.values()) {
            Event joinRules = room.state.get(Event.EVENT_TYPE_STATE_ROOM_JOIN_RULES + "|");
            if (joinRules != null && "public".equals(joinRules.content.getAsJsonObject().get("join_rule").getAsString())) {
                ids.add(room.roomId);
            }
        }
        return ids;
    }

    /** The public room directory: each public room's current state with its joined member count. */
    public synchronized List<PublicRoom> publicRooms() {
        List<PublicRoom> list = new ArrayList<>();
        for (String roomId : publicRoomIds()) {
            RoomRecord room = rooms.get(roomId);
            PublicRoom entry = new PublicRoom();
            entry.roomId = roomId;
            for (Event e : room.state.values()) {
                entry.applyState(e);
            }
            entry.numJoinedMembers = joinedCount(roomId);
            entry.worldReadable = RoomState.HISTORY_VISIBILITY_WORLD_READABLE.equals(entry.history_visibility);
            list.add(entry);
        }
        return list;
    }

    public synchronized String stateString(String roomId, String type, String key) {
        RoomRecord room = rooms.get(roomId);
        Event e = room != null ? room.state.get(type + "|") : null;
        if (e == null || !e.content.isJsonObject() || !e.content.getAsJsonObject().has(key)) {
            return null;
        }
        return e.content.getAsJsonObject().get(key).getAsString();
    }

    public synchronized int joinedCount(String roomId) {
        RoomRecord room = rooms.get(roomId);
        return room == null ? 0 : room.usersWith(RoomMember.MEMBERSHIP_JOIN).size();
    }

    /**
     * A page of a room's timeline. from is a stream position token ("t<pos>") or null for the end;
     * dir "b" goes back in time, "f" forward. Only events the user may see are given.
     */
    public synchronized TokensChunkResponse<Event> messages(String accessToken, String roomId, String from, String dir, int limit) {
        String userId = userOf(accessToken);
        RoomRecord room = room(roomId);
        if (room.membership(userId) == null) {
            throw new ServerError(403, "M_FORBIDDEN", userId + " not in room " + roomId);
        }
        boolean backwards = !"f".equals(dir);
        int index = tokenIndex(room, from, backwards);
        List<Event> chunk = new ArrayList<>();
        int i = index;
        if (backwards) {
            while (i >= 0 && chunk.size() < limit) {
                Event e = room.timeline.get(i--);
                if (visibleTo(room, e, userId)) {
                    chunk.add(copy(e));
                }
            }
        } else {
            while (i < room.timeline.size() && chunk.size() < limit) {
                Event e = room.timeline.get(i++);
                if (visibleTo(room, e, userId)) {
                    chunk.add(copy(e));
                }
            }
        }
        TokensChunkResponse<Event> response = new TokensChunkResponse<>();
        response.start = from != null ? from : "t" + room.timeline.size();
        response.chunk = chunk;
        response.end = backwards ? (i >= 0 ? "t" + (i + 1) : null) : (i < room.timeline.size() ? "t" + i : "t" + room.timeline.size());
        return response;
    }

    /** Timeline index to start at: a "t<n>" token means "before n" going back and "from n" going forward. */
    private static int tokenIndex(RoomRecord room, String token, boolean backwards) {
        int n = room.timeline.size();
        if (token != null && token.startsWith("t")) {
            try {
                n = Math.min(Integer.parseInt(token.substring(1)), room.timeline.size());
            } catch (NumberFormatException ignored) {
            }
        }
        return backwards ? n - 1 : n;
    }

    private boolean visibleTo(RoomRecord room, Event e, String userId) {
        for (StreamItem item : stream) {
            if (item.event == e) {
                return item.audience.contains(userId) || "shared".equals(historyVisibility(room));
            }
        }
        return true;
    }

    private String historyVisibility(RoomRecord room) {
        Event hv = room.state.get(Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY + "|");
        return hv != null && hv.content.isJsonObject() && hv.content.getAsJsonObject().has("history_visibility")
                ? hv.content.getAsJsonObject().get("history_visibility").getAsString() : "shared";
    }

    public synchronized Event getEvent(String accessToken, String roomId, String eventId) {
        String userId = userOf(accessToken);
        RoomRecord room = room(roomId);
        if (room.membership(userId) == null) {
            throw new ServerError(403, "M_FORBIDDEN", userId + " not in room " + roomId);
        }
        for (Event e : room.timeline) {
            if (e.eventId.equals(eventId)) {
                return copy(e);
            }
        }
        throw new ServerError(404, "M_NOT_FOUND", "Event not found.");
    }

    // ----------------------------------------------------------------- receipts, typing, tags

    public synchronized void sendReceipt(String accessToken, String roomId, String eventId) {
        String userId = userOf(accessToken);
        RoomRecord room = joinedRoom(userId, roomId);
        Receipt receipt = new Receipt();
        receipt.eventId = eventId;
        receipt.ts = System.currentTimeMillis();
        room.receipts.put(userId, receipt);
        StreamItem item = new StreamItem();
        item.roomId = roomId;
        item.ephemeralType = Event.EVENT_TYPE_RECEIPT;
        item.audience = room.usersWith(RoomMember.MEMBERSHIP_JOIN);
        push(item);
    }

    public synchronized void setTyping(String accessToken, String roomId, boolean typing) {
        String userId = userOf(accessToken);
        RoomRecord room = joinedRoom(userId, roomId);
        if (typing ? room.typing.add(userId) : room.typing.remove(userId)) {
            StreamItem item = new StreamItem();
            item.roomId = roomId;
            item.ephemeralType = Event.EVENT_TYPE_TYPING;
            item.audience = room.usersWith(RoomMember.MEMBERSHIP_JOIN);
            push(item);
        }
    }

    public synchronized void setRoomTag(String accessToken, String roomId, String tag, Double order) {
        String userId = userOf(accessToken);
        RoomRecord room = room(roomId);
        Map<String, Double> tags = room.tags.get(userId);
        if (tags == null) {
            tags = new LinkedHashMap<>();
            room.tags.put(userId, tags);
        }
        tags.put(tag, order);
        pushRoomAccountData(userId, roomId);
    }

    public synchronized void removeRoomTag(String accessToken, String roomId, String tag) {
        String userId = userOf(accessToken);
        RoomRecord room = room(roomId);
        Map<String, Double> tags = room.tags.get(userId);
        if (tags != null) {
            tags.remove(tag);
        }
        pushRoomAccountData(userId, roomId);
    }

    private void pushRoomAccountData(String userId, String roomId) {
        StreamItem item = new StreamItem();
        item.roomId = roomId;
        item.accountDataUser = userId;
        push(item);
    }

    // ----------------------------------------------------------------- media

    /** Keeps uploaded bytes and answers their content URI (mxc://domain/id). */
    public String upload(String accessToken, byte[] bytes, String mimeType, String filename) {
        return upload(accessToken, bytes, mimeType, filename, null, null, null);
    }

    /** An upload for a room's message of a kind (msgType) with its message content (JSON), which upload listeners hear of. */
    public String upload(String accessToken, byte[] bytes, String mimeType, String filename, String roomId, String msgType, String content) {
        String userId;
        String contentUri;
        Media stored = new Media(bytes, mimeType, filename);
        synchronized (this) {
            userId = userOf(accessToken);
            String mediaId = UUID.randomUUID().toString().replace("-", "");
            media.put(mediaId, stored);
            contentUri = "mxc://" + domain + "/" + mediaId;
        }
        for (UploadListener listener : uploadListeners) {
            listener.onUpload(userId, contentUri, stored, roomId, msgType, content);
        }
        return contentUri;
    }

    public void addUploadListener(UploadListener listener) {
        if (!uploadListeners.contains(listener)) {
            uploadListeners.add(listener);
        }
    }

    /** The media a content URI (mxc://domain/id) or download path (.../download/domain/id) names, or null. */
    public synchronized Media getMedia(String contentUriOrPath) {
        if (contentUriOrPath == null) {
            return null;
        }
        String id = contentUriOrPath;
        int query = id.indexOf('?');
        if (query >= 0) {
            id = id.substring(0, query);
        }
        id = id.substring(id.lastIndexOf('/') + 1);
        return media.get(id);
    }

    // ----------------------------------------------------------------- search

    /**
     * Searches the message events of the user's joined rooms (or one room) whose body contains the
     * keywords (any when empty), optionally from one sender and of one kind ("media": images and
     * videos, "file", "image", "video", "audio", "url", "location"), newest first, a page at a time.
     */
    public synchronized AdvanceSearchResponse search(String accessToken, String keywords, String roomId, String sender,
                                                     String filterType, String nextBatch, int limit) {
        String userId = userOf(accessToken);
        List<Event> matches = new ArrayList<>();
        for (RoomRecord room : rooms.values()) {
            if ((roomId != null && !roomId.isEmpty() && !room.roomId.equals(roomId))
                    || !RoomMember.MEMBERSHIP_JOIN.equals(room.membership(userId))) {
                continue;
            }
            for (Event e : room.timeline) {
                if (!Event.EVENT_TYPE_MESSAGE.equals(e.type) || !visibleTo(room, e, userId) || !e.content.isJsonObject()) {
                    continue;
                }
                if (sender != null && !sender.isEmpty() && !sender.equals(e.sender)) {
                    continue;
                }
                JsonObject content = e.content.getAsJsonObject();
                if (!matchesFilter(content, filterType)) {
                    continue;
                }
                String body = content.has("body") && content.get("body").isJsonPrimitive() ? content.get("body").getAsString() : "";
                if (keywords != null && !keywords.isEmpty() && !body.toLowerCase(Locale.ROOT).contains(keywords.toLowerCase(Locale.ROOT))) {
                    continue;
                }
                Event copy = copy(e);
                copy.highlights = keywords != null && !keywords.isEmpty() ? Collections.singletonList(keywords) : new ArrayList<>();
                matches.add(copy);
            }
        }
        Collections.sort(matches, (a, b) -> Long.compare(b.originServerTs, a.originServerTs));
        int start = 0;
        if (nextBatch != null) {
            try {
                start = Integer.parseInt(nextBatch);
            } catch (NumberFormatException ignored) {
            }
        }
        int end = Math.min(matches.size(), start + Math.max(1, limit));
        AdvanceSearchResponse response = new AdvanceSearchResponse();
        response.searchCategories = new AdvanceSearchResponse.SearchCategories();
        response.searchCategories.roomEvents = new AdvanceSearchResponse.RoomEvents();
        response.searchCategories.roomEvents.results = new ArrayList<>(matches.subList(Math.min(start, end), end));
        response.searchCategories.roomEvents.count = matches.size();
        response.searchCategories.roomEvents.nextBatch = end < matches.size() ? String.valueOf(end) : null;
        return response;
    }

    private static boolean matchesFilter(JsonObject content, String filterType) {
        if (filterType == null || filterType.isEmpty()) {
            return true;
        }
        String msgtype = content.has("msgtype") && content.get("msgtype").isJsonPrimitive() ? content.get("msgtype").getAsString() : "";
        switch (filterType) {
            case "media":
                return "m.image".equals(msgtype) || "m.video".equals(msgtype);
            case "file":
                return "m.file".equals(msgtype) || "m.audio".equals(msgtype);
            default:
                return msgtype.equals(filterType) || msgtype.equals("m." + filterType);
        }
    }

    /** Events of one kind ("media" etc.) before (dir "up") or after ("down") an event of a room. */
    public synchronized ContextMoreSearchResponse contextMore(String accessToken, String roomId, String filterType,
                                                            String eventId, String dir, int limit) {
        String userId = userOf(accessToken);
        RoomRecord room = joinedRoom(userId, roomId);
        int index = -1;
        for (int i = 0; i < room.timeline.size(); i++) {
            if (room.timeline.get(i).eventId.equals(eventId)) {
                index = i;
            }
        }
        ContextMoreSearchResponse response = new ContextMoreSearchResponse();
        response.upEvents = new ArrayList<>();
        response.downEvents = new ArrayList<>();
        boolean up = "up".equals(dir);
        int i = index < 0 ? (up ? room.timeline.size() - 1 : room.timeline.size()) : (up ? index - 1 : index + 1);
        List<Event> target = up ? response.upEvents : response.downEvents;
        while (i >= 0 && i < room.timeline.size() && target.size() < limit) {
            Event e = room.timeline.get(i);
            i += up ? -1 : 1;
            if (Event.EVENT_TYPE_MESSAGE.equals(e.type) && e.content.isJsonObject()
                    && matchesFilter(e.content.getAsJsonObject(), filterType) && visibleTo(room, e, userId)) {
                target.add(copy(e));
            }
        }
        boolean finished = i < 0 || i >= room.timeline.size();
        if (up) {
            response.upFinished = finished;
        } else {
            response.downFinished = finished;
        }
        return response;
    }

    // ----------------------------------------------------------------- to-device

    public synchronized void sendToDevice(String accessToken, String type, JsonElement messages) {
        String sender = userOf(accessToken);
        if (messages == null || !messages.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : messages.getAsJsonObject().entrySet()) {
            Account account = accounts.get(entry.getKey());
            if (account == null) {
                continue;
            }
            Event event = new Event();
            event.type = type;
            event.sender = sender;
            event.content = entry.getValue();
            StreamItem item = new StreamItem();
            item.event = event;
            item.audience = Collections.singleton(account.userId);
            push(item);
        }
    }

    // ----------------------------------------------------------------- timeline and stream

    private Event appendEvent(RoomRecord room, String sender, String type, String stateKey, JsonElement content, String txnId) {
        Event event = new Event();
        event.type = type;
        event.roomId = room.roomId;
        event.sender = sender;
        event.userId = sender;
        event.eventId = newEventId();
        event.originServerTs = System.currentTimeMillis();
        event.stateKey = stateKey;
        event.content = content != null ? content.deepCopy() : new JsonObject();
        Account account = accounts.get(sender);
        event.finSenderName = account != null ? account.displayname : null;
        if (txnId != null) {
            event.unsigned = new Event.UnsignedData();
            event.unsigned.transaction_id = txnId;
        }
        Set<String> audience = room.usersWith(RoomMember.MEMBERSHIP_JOIN);
        if (stateKey != null) {
            Event previous = room.state.get(type + "|" + stateKey);
            if (previous != null) {
                event.prevContent = previous.content;
            }
            room.state.put(type + "|" + stateKey, event);
        }
        audience.addAll(room.usersWith(RoomMember.MEMBERSHIP_JOIN, RoomMember.MEMBERSHIP_INVITE));
        if (Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(type)) {
            audience.add(stateKey);
        }
        room.timeline.add(event);
        StreamItem item = new StreamItem();
        item.roomId = room.roomId;
        item.event = event;
        item.audience = audience;
        push(item);
        return event;
    }

    private void push(StreamItem item) {
        item.pos = ++streamPos;
        stream.add(item);
        // Posted twice so that the answers of the call that caused this reach callers first.
        mainHandler.post(() -> mainHandler.post(() -> {
            for (SyncListener listener : listeners) {
                listener.onNewData();
            }
        }));
    }

    public void addSyncListener(SyncListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSyncListener(SyncListener listener) {
        listeners.remove(listener);
    }

    private static Event copy(Event event) {
        Event copy = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJsonTree(event), Event.class);
        copy.mSentState = Event.SentState.SENT;
        copy.age = System.currentTimeMillis() - event.originServerTs;
        return copy;
    }

    /**
     * What the user has to catch up on since a token (null: everything, as an initial sync):
     * joined rooms with state, timeline, receipts and tags; invites with their state; rooms left.
     */
    public synchronized SyncResponse sync(String accessToken, String since) {
        String userId = userOf(accessToken);
        long sincePos = -1;
        if (since != null) {
            try {
                sincePos = Long.parseLong(since);
            } catch (NumberFormatException e) {
                sincePos = -1;
            }
        }
        SyncResponse response = new SyncResponse();
        response.rooms = new RoomsSyncResponse();
        response.rooms.join = new LinkedHashMap<>();
        response.rooms.invite = new LinkedHashMap<>();
        response.rooms.leave = new LinkedHashMap<>();
        response.accountData = new ArrayList<>();
        response.toDevice = new ArrayList<>();
        Account account = accounts.get(userId);

        if (sincePos < 0) {
            for (RoomRecord room : rooms.values()) {
                String membership = room.membership(userId);
                if (RoomMember.MEMBERSHIP_JOIN.equals(membership)) {
                    RoomSync roomSync = newRoomSync();
                    for (Event e : room.state.values()) {
                        roomSync.state.add(copy(e));
                    }
                    List<Event> visible = new ArrayList<>();
                    for (Event e : room.timeline) {
                        if (visibleTo(room, e, userId)) {
                            visible.add(e);
                        }
                    }
                    int from = Math.max(0, visible.size() - INITIAL_SYNC_TIMELINE_LIMIT);
                    for (Event e : visible.subList(from, visible.size())) {
                        roomSync.timeline.events.add(copy(e));
                    }
                    roomSync.timeline.limited = from > 0;
                    roomSync.timeline.prevBatch = "t" + room.timeline.indexOf(visible.isEmpty() ? null : visible.get(from));
                    roomSync.ephemeral.add(receiptEvent(room));
                    roomSync.accountData.add(tagEvent(room, userId));
                    response.rooms.join.put(room.roomId, roomSync);
                } else if (RoomMember.MEMBERSHIP_INVITE.equals(membership)) {
                    response.rooms.invite.put(room.roomId, inviteSync(room));
                }
            }
            for (Map.Entry<String, JsonElement> entry : account.accountData.entrySet()) {
                response.accountData.add(accountDataEvent(entry.getKey(), entry.getValue()));
            }
        } else {
            Set<String> accountDataDone = new HashSet<>();
            Set<String> ephemeralDone = new HashSet<>();
            for (StreamItem item : stream) {
                if (item.pos <= sincePos) {
                    continue;
                }
                if (item.event != null && item.roomId == null) {
                    if (item.audience.contains(userId)) {
                        response.toDevice.add(copy(item.event));
                    }
                } else if (item.event != null) {
                    if (!item.audience.contains(userId)) {
                        continue;
                    }
                    RoomRecord room = rooms.get(item.roomId);
                    String membership = room.membership(userId);
                    boolean aboutMe = Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(item.event.type) && userId.equals(item.event.stateKey);
                    String memberNow = aboutMe ? membershipOf(item.event) : null;
                    if (aboutMe && RoomMember.MEMBERSHIP_INVITE.equals(memberNow) && RoomMember.MEMBERSHIP_INVITE.equals(membership)) {
                        response.rooms.invite.put(room.roomId, inviteSync(room));
                    } else if (RoomMember.MEMBERSHIP_INVITE.equals(membership)) {
                        continue;
                    } else if (aboutMe && (RoomMember.MEMBERSHIP_LEAVE.equals(memberNow) || RoomMember.MEMBERSHIP_BAN.equals(memberNow))) {
                        RoomSync roomSync = response.rooms.leave.get(room.roomId);
                        if (roomSync == null) {
                            roomSync = newRoomSync();
                            response.rooms.leave.put(room.roomId, roomSync);
                        }
                        roomSync.timeline.events.add(copy(item.event));
                        response.rooms.join.remove(room.roomId);
                    } else {
                        RoomSync roomSync = response.rooms.join.get(room.roomId);
                        if (roomSync == null) {
                            roomSync = newRoomSync();
                            response.rooms.join.put(room.roomId, roomSync);
                        }
                        if (aboutMe && RoomMember.MEMBERSHIP_JOIN.equals(memberNow)) {
                            // A fresh join (also after an invite in the same batch): the room's
                            // current state comes with it.
                            for (Event e : room.state.values()) {
                                roomSync.state.add(copy(e));
                            }
                        }
                        roomSync.timeline.events.add(copy(item.event));
                        response.rooms.leave.remove(room.roomId);
                    }
                } else if (item.ephemeralType != null) {
                    RoomRecord room = rooms.get(item.roomId);
                    if (!RoomMember.MEMBERSHIP_JOIN.equals(room.membership(userId))
                            || !ephemeralDone.add(item.roomId + "|" + item.ephemeralType)) {
                        continue;
                    }
                    RoomSync roomSync = response.rooms.join.get(room.roomId);
                    if (roomSync == null) {
                        roomSync = newRoomSync();
                        response.rooms.join.put(room.roomId, roomSync);
                    }
                    roomSync.ephemeral.add(Event.EVENT_TYPE_RECEIPT.equals(item.ephemeralType) ? receiptEvent(room) : typingEvent(room));
                } else if (userId.equals(item.accountDataUser)) {
                    if (item.roomId != null) {
                        RoomRecord room = rooms.get(item.roomId);
                        if (!accountDataDone.add(item.roomId)) {
                            continue;
                        }
                        RoomSync roomSync = response.rooms.join.get(room.roomId);
                        if (roomSync == null) {
                            roomSync = newRoomSync();
                            response.rooms.join.put(room.roomId, roomSync);
                        }
                        roomSync.accountData.add(tagEvent(room, userId));
                    } else if (accountDataDone.add("")) {
                        for (Map.Entry<String, JsonElement> entry : account.accountData.entrySet()) {
                            response.accountData.add(accountDataEvent(entry.getKey(), entry.getValue()));
                        }
                    }
                }
            }
        }
        response.nextBatch = String.valueOf(streamPos);
        return response;
    }

    private static String membershipOf(Event memberEvent) {
        JsonElement m = memberEvent.content.isJsonObject() ? memberEvent.content.getAsJsonObject().get("membership") : null;
        return m != null && m.isJsonPrimitive() ? m.getAsString() : null;
    }

    private static RoomSync newRoomSync() {
        RoomSync roomSync = new RoomSync();
        roomSync.state = new ArrayList<>();
        roomSync.timeline = new RoomSyncTimeline();
        roomSync.timeline.events = new ArrayList<>();
        roomSync.ephemeral = new ArrayList<>();
        roomSync.accountData = new ArrayList<>();
        return roomSync;
    }

    private InvitedRoomSync inviteSync(RoomRecord room) {
        InvitedRoomSync invited = new InvitedRoomSync();
        invited.inviteState = new InviteState();
        invited.inviteState.events = new ArrayList<>();
        for (Event e : room.state.values()) {
            invited.inviteState.events.add(copy(e));
        }
        return invited;
    }

    private static Event receiptEvent(RoomRecord room) {
        JsonObject content = new JsonObject();
        for (Map.Entry<String, Receipt> entry : room.receipts.entrySet()) {
            JsonObject byEvent = content.has(entry.getValue().eventId) ? content.getAsJsonObject(entry.getValue().eventId) : new JsonObject();
            JsonObject read = byEvent.has("m.read") ? byEvent.getAsJsonObject("m.read") : new JsonObject();
            JsonObject ts = new JsonObject();
            ts.add("ts", new JsonPrimitive(entry.getValue().ts));
            read.add(entry.getKey(), ts);
            byEvent.add("m.read", read);
            content.add(entry.getValue().eventId, byEvent);
        }
        Event event = new Event();
        event.type = Event.EVENT_TYPE_RECEIPT;
        event.roomId = room.roomId;
        event.content = content;
        return event;
    }

    private static Event typingEvent(RoomRecord room) {
        JsonObject content = new JsonObject();
        JsonArray ids = new JsonArray();
        for (String id : room.typing) {
            ids.add(id);
        }
        content.add("user_ids", ids);
        Event event = new Event();
        event.type = Event.EVENT_TYPE_TYPING;
        event.roomId = room.roomId;
        event.content = content;
        return event;
    }

    private static Event tagEvent(RoomRecord room, String userId) {
        JsonObject tags = new JsonObject();
        Map<String, Double> userTags = room.tags.get(userId);
        if (userTags != null) {
            for (Map.Entry<String, Double> entry : userTags.entrySet()) {
                JsonObject order = new JsonObject();
                if (entry.getValue() != null) {
                    order.addProperty("order", entry.getValue());
                }
                tags.add(entry.getKey(), order);
            }
        }
        JsonObject content = new JsonObject();
        content.add("tags", tags);
        Event event = new Event();
        event.type = Event.EVENT_TYPE_TAGS;
        event.roomId = room.roomId;
        event.content = content;
        return event;
    }

    private static Event accountDataEvent(String type, JsonElement content) {
        Event event = new Event();
        event.type = type;
        event.content = content;
        return event;
    }
}
