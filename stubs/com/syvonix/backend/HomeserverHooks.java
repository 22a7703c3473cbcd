// Stand-in for the app's REST backend (part of BackendServer): what the backend asks of the chat server, done on the in-process homeserver of the same address.
package com.syvonix.backend;

import static com.syvonix.backend.Store.obj;
import static com.syvonix.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.stub.InProcessHomeserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each call acts on the homeserver in the name of the user it names (a service token of that
 * user), so rooms, invites, joins and messages are the homeserver's own; uploads to the
 * homeserver land in the net disk of the uploader.
 */
final class HomeserverHooks implements BackendServer.Hooks, InProcessHomeserver.UploadListener, InProcessHomeserver.SmsLogin {

    private final BackendServer backend;

    HomeserverHooks(BackendServer backend) {
        this.backend = backend;
    }

    private InProcessHomeserver homeserver() {
        return InProcessHomeserver.forUrl(backend.apiUrl());
    }

    private String token(String user) {
        return homeserver().tokenFor(user);
    }

    @Override
    public String createRoom(String creator, List<String> invitees, String name, boolean isPublic) {
        JsonObject params = new JsonObject();
        // The app sends a friendship's room as a JSON topic ({"isDirect":true}), not as a name.
        JsonObject marker = jsonObject(name);
        if (marker != null) {
            params.addProperty("topic", name);
            params.addProperty("is_direct", Store.bool(marker, "isDirect"));
        } else if (name != null) {
            params.addProperty("name", name);
        }
        params.addProperty("preset", isPublic ? "public_chat" : "private_chat");
        params.add("invite", Store.arr(invitees));
        return homeserver().createRoom(token(creator), params);
    }

    @Override
    public String createChannel(String creator, String name, boolean isPublic) {
        JsonObject params = obj("name", name, "preset", isPublic ? "public_chat" : "private_chat", "isChannel", true, "federate", false);
        return homeserver().createRoom(token(creator), params);
    }

    @Override
    public void sendState(String sender, String roomId, String type, JsonObject content) {
        homeserver().sendStateEvent(token(sender), roomId, type, "", content);
    }

    @Override
    public void invite(String inviter, String roomId, String userId) {
        homeserver().invite(token(inviter), roomId, userId);
    }

    @Override
    public void join(String userId, String roomId) {
        homeserver().joinRoom(token(userId), roomId);
    }

    @Override
    public void leave(String userId, String roomId) {
        homeserver().leaveRoom(token(userId), roomId);
    }

    @Override
    public void sendMessage(String sender, String roomId, JsonObject content) {
        homeserver().sendEvent(token(sender), roomId, Event.EVENT_TYPE_MESSAGE, content, null);
    }

    /** The push arrives as a to-device event of the user. */
    @Override
    public void push(String sender, String userId, String type, JsonObject content) {
        JsonObject messages = new JsonObject();
        messages.add(userId, content);
        homeserver().sendToDevice(token(sender), type, messages);
    }

    /** One hit per room: the newest matching message, its event, how many matched there. */
    @Override
    public JsonArray searchMessages(String userId, String keyword, List<String> rooms) {
        List<Event> found = homeserver().search(token(userId), keyword, null, null, null, null, Integer.MAX_VALUE)
                .searchCategories.roomEvents.results;
        Map<String, JsonObject> byRoom = new LinkedHashMap<>();
        for (Event e : found) {
            if (!rooms.isEmpty() && !rooms.contains(e.roomId)) continue;
            JsonObject hit = byRoom.get(e.roomId);
            if (hit == null) {
                byRoom.put(e.roomId, obj("message", str(e.content, "body"), "roomId", e.roomId, "eventId", e.eventId,
                        "count", 1, "highlights", e.highlights));
            } else {
                hit.addProperty("count", hit.get("count").getAsInt() + 1);
            }
        }
        return Store.arr(byRoom.values());
    }

    @Override
    public String displayName(String userId) {
        String name = homeserver().getProfile(userId).displayname;
        return name != null ? name : userId;
    }

    @Override
    public void passwordSet(String userId, String password, String displayName, String byToken) {
        homeserver().setPassword(userId, password, displayName, byToken);
    }

    /** The homeserver's SMS login asks the backend, which sent the codes. */
    @Override
    public String userForSmsCode(String phone, String code) {
        return backend.smsLogin(phone, code);
    }

    /** An upload of a user goes into the user's net disk under its content URI (and the room's, when given). */
    @Override
    public void onUpload(String userId, String contentUri, InProcessHomeserver.Media media, String roomId, String msgType, String content) {
        String mime = media.mimeType;
        String type = msgType != null ? msgType : mime == null ? "m.file" : mime.startsWith("image/") ? "m.image"
                : mime.startsWith("video/") ? "m.video" : mime.startsWith("audio/") ? "m.audio" : "m.file";
        JsonObject message = jsonObject(content);
        if (message == null) {
            message = obj("msgtype", type, "body", media.filename, "info", obj("mimetype", mime, "size", media.bytes.length));
        }
        message.addProperty("url", contentUri);
        backend.putFile(contentUri, userId, roomId, type, message, media.bytes, mime);
    }

    private static JsonObject jsonObject(String text) {
        if (text == null || !text.trim().startsWith("{")) return null;
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
