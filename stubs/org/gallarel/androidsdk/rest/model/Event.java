// Stand-in for the Matrix client SDK's Event: only the members this project calls.
package org.gallarel.androidsdk.rest.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.gallarel.androidsdk.crypto.MXCryptoError;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/** A room event as it travels between the homeserver and the client. */
public class Event implements Serializable {
    public enum SentState {
        UNSENT, ENCRYPTING, SENDING, WAITING_RETRY, SENT, UNDELIVERABLE, FAILED_UNKNOWN_DEVICES
    }

    public static final String EVENT_TYPE_PRESENCE = "m.presence";
    public static final String EVENT_TYPE_MESSAGE = "m.room.message";
    public static final String EVENT_TYPE_STICKER = "m.sticker";
    public static final String EVENT_TYPE_MESSAGE_ENCRYPTED = "m.room.encrypted";
    public static final String EVENT_TYPE_MESSAGE_ENCRYPTION = "m.room.encryption";
    public static final String EVENT_TYPE_FEEDBACK = "m.room.message.feedback";
    public static final String EVENT_TYPE_TYPING = "m.typing";
    public static final String EVENT_TYPE_REDACTION = "m.room.redaction";
    public static final String EVENT_TYPE_RECEIPT = "m.receipt";
    public static final String EVENT_TYPE_TAGS = "m.tag";
    public static final String EVENT_TYPE_STATE_ROOM_NAME = "m.room.name";
    public static final String EVENT_TYPE_STATE_ROOM_TOPIC = "m.room.topic";
    public static final String EVENT_TYPE_STATE_ROOM_AVATAR = "m.room.avatar";
    public static final String EVENT_TYPE_STATE_ROOM_MEMBER = "m.room.member";
    public static final String EVENT_TYPE_STATE_ROOM_CREATE = "m.room.create";
    public static final String EVENT_TYPE_STATE_ROOM_JOIN_RULES = "m.room.join_rules";
    public static final String EVENT_TYPE_STATE_ROOM_GUEST_ACCESS = "m.room.guest_access";
    public static final String EVENT_TYPE_STATE_ROOM_POWER_LEVELS = "m.room.power_levels";
    public static final String EVENT_TYPE_STATE_POWER_LEVELS = EVENT_TYPE_STATE_ROOM_POWER_LEVELS;
    public static final String EVENT_TYPE_STATE_ROOM_ALIASES = "m.room.aliases";
    public static final String EVENT_TYPE_STATE_CANONICAL_ALIAS = "m.room.canonical_alias";
    public static final String EVENT_TYPE_STATE_HISTORY_VISIBILITY = "m.room.history_visibility";
    public static final String EVENT_TYPE_STATE_ROOM_THIRD_PARTY_INVITE = "m.room.third_party_invite";
    public static final String EVENT_TYPE_CALL_INVITE = "m.call.invite";
    public static final String EVENT_TYPE_CALL_CANDIDATES = "m.call.candidates";
    public static final String EVENT_TYPE_CALL_ANSWER = "m.call.answer";
    public static final String EVENT_TYPE_CALL_HANGUP = "m.call.hangup";

    public String type;
    public JsonElement content;
    @SerializedName("prev_content")
    public JsonElement prevContent;
    @SerializedName("event_id")
    public String eventId;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("user_id")
    public String userId;
    public String sender;
    @SerializedName("origin_server_ts")
    public long originServerTs;
    public long age;
    @SerializedName("state_key")
    public String stateKey;
    public String redacts;
    public UnsignedData unsigned;
    public List<String> highlights;
    @SerializedName("fin_sender_name")
    public String finSenderName;

    /** Free header string the search lists set for their section rows. */
    public transient String header;
    public transient SentState mSentState = SentState.SENT;
    public transient Exception unsentException;
    public transient MatrixError unsentMatrixError;
    public transient JsonElement wireContent;
    private transient Event mClearEvent;
    private transient MXCryptoError mCryptoError;

    /** Extra data the server adds to an event. */
    public static class UnsignedData implements Serializable {
        public long age;
        public String transaction_id;
        public Event redacted_because;
        public JsonElement prev_content;
    }

    public Event() {
    }

    public Event(Message message, String anUserId, String aRoomId) {
        this(EVENT_TYPE_MESSAGE, JsonUtils.toJson(message), anUserId, aRoomId);
    }

    public Event(String aType, JsonObject aContent, String anUserId, String aRoomId) {
        type = aType;
        content = aContent;
        originServerTs = System.currentTimeMillis();
        sender = userId = anUserId;
        roomId = aRoomId;
        eventId = aRoomId + "-" + originServerTs + "-" + UUID.randomUUID().toString().substring(0, 8);
        mSentState = SentState.SENDING;
        age = Long.MAX_VALUE;
    }

    public String getType() {
        return type;
    }

    public void setType(String aType) {
        type = aType;
    }

    public String getSender() {
        return sender != null ? sender : userId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getStateKey() {
        return stateKey;
    }

    public long getOriginServerTs() {
        return originServerTs;
    }

    public String getRedacts() {
        return redacts;
    }

    public long getAge() {
        return age;
    }

    public JsonElement getContent() {
        return mClearEvent != null ? mClearEvent.content : content;
    }

    public JsonElement getWireContent() {
        return wireContent != null ? wireContent : content;
    }

    public JsonObject getContentAsJsonObject() {
        JsonElement c = getContent();
        return c != null && c.isJsonObject() ? c.getAsJsonObject() : new JsonObject();
    }

    public EventContent getEventContent() {
        return JsonUtils.toEventContent(getContent());
    }

    public EventContent getPrevContent() {
        JsonElement prev = prevContent != null ? prevContent : (unsigned != null ? unsigned.prev_content : null);
        return prev != null ? JsonUtils.toEventContent(prev) : null;
    }

    public boolean hasContentFields() {
        JsonElement c = getContent();
        return c != null && c.isJsonObject() && c.getAsJsonObject().size() > 0;
    }

    public void updateContent(JsonElement newContent) {
        content = newContent;
    }

    public Event getClearEvent() {
        return mClearEvent;
    }

    public void setClearData(Event clearEvent) {
        mClearEvent = clearEvent;
    }

    public boolean isEncrypted() {
        return EVENT_TYPE_MESSAGE_ENCRYPTED.equals(type);
    }

    public MXCryptoError getCryptoError() {
        return mCryptoError;
    }

    public void setCryptoError(MXCryptoError error) {
        mCryptoError = error;
    }

    public boolean isCallEvent() {
        return type != null && type.startsWith("m.call.");
    }

    public boolean isRedacted() {
        return unsigned != null && unsigned.redacted_because != null;
    }

    public boolean isSending() {
        return mSentState == SentState.SENDING || mSentState == SentState.ENCRYPTING
                || mSentState == SentState.WAITING_RETRY;
    }

    public boolean isSent() {
        return mSentState == SentState.SENT;
    }

    public boolean isUnsent() {
        return mSentState == SentState.UNSENT;
    }

    public boolean isUndeliverable() {
        return mSentState == SentState.UNDELIVERABLE;
    }

    public boolean isUnknownDevice() {
        return mSentState == SentState.FAILED_UNKNOWN_DEVICES;
    }

    public boolean canBeResent() {
        return mSentState == SentState.UNDELIVERABLE || mSentState == SentState.FAILED_UNKNOWN_DEVICES;
    }

    /** A media is being downloaded for this event when the cache knows its url. */
    public boolean isDownloadingMedias(org.gallarel.androidsdk.db.MXMediasCache mediasCache) {
        for (String url : mediaUrls()) {
            if (mediasCache.getProgressValueForDownloadId(mediasCache.downloadIdFromUrl(url)) >= 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isUploadingMedias(org.gallarel.androidsdk.db.MXMediasCache mediasCache) {
        for (String url : mediaUrls()) {
            if (mediasCache.isUploading(url)) {
                return true;
            }
        }
        return false;
    }

    private java.util.List<String> mediaUrls() {
        java.util.List<String> urls = new java.util.ArrayList<>();
        JsonObject c = getContentAsJsonObject();
        if (c.has("url") && c.get("url").isJsonPrimitive()) {
            urls.add(c.get("url").getAsString());
        }
        if (c.has("info") && c.get("info").isJsonObject()) {
            JsonObject info = c.getAsJsonObject("info");
            for (String key : new String[]{"thumbnail_url", "thumbnailUrl"}) {
                if (info.has(key) && info.get(key).isJsonPrimitive()) {
                    urls.add(info.get(key).getAsString());
                }
            }
        }
        return urls;
    }

    public Event deepCopy() {
        Event copy = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(this), Event.class);
        copy.mSentState = mSentState;
        copy.header = header;
        copy.unsentException = unsentException;
        copy.unsentMatrixError = unsentMatrixError;
        return copy;
    }

    @Override
    public String toString() {
        return "Event{type=" + type + ", eventId=" + eventId + ", roomId=" + roomId + ", sender=" + getSender()
                + ", content=" + content + "}";
    }
}
