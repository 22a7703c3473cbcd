// Stand-in for the Matrix client SDK's Room: only the members this project calls.
package org.gallarel.androidsdk.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.listeners.IMXEventListener;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.bingrules.BingRule;
import org.gallarel.androidsdk.rest.model.message.FileInfo;
import org.gallarel.androidsdk.rest.model.message.FileMessage;
import org.gallarel.androidsdk.rest.model.message.ImageInfo;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.ThumbnailInfo;
import org.gallarel.androidsdk.rest.model.message.VideoInfo;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.gallarel.androidsdk.stub.ServerCall;
import org.gallarel.androidsdk.util.JsonUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A room of the session: its live state and timeline, and the requests that change it. */
public class Room {
    private final MXDataHandler mDataHandler;
    private final IMXStore mStore;
    private final String mRoomId;
    private final RoomAccountData mAccountData = new RoomAccountData();
    private final EventTimeline mLiveTimeline;
    private final Map<IMXEventListener, IMXEventListener> mEventListeners = new HashMap<>();
    private boolean mIsInvited;
    private boolean mIsLeaving;

    public Room(MXDataHandler dataHandler, IMXStore store, String roomId) {
        mDataHandler = dataHandler;
        mStore = store;
        mRoomId = roomId;
        mLiveTimeline = new EventTimeline(this);
    }

    public String getRoomId() {
        return mRoomId;
    }

    public MXDataHandler getDataHandler() {
        return mDataHandler;
    }

    public IMXStore getStore() {
        return mStore;
    }

    public RoomState getState() {
        return mLiveTimeline.getState();
    }

    public EventTimeline getLiveTimeLine() {
        return mLiveTimeline;
    }

    public RoomAccountData getAccountData() {
        return mAccountData;
    }

    public boolean isReady() {
        return mDataHandler.isInitialSyncComplete();
    }

    public boolean isInvited() {
        return mIsInvited;
    }

    public void setInvited(boolean invited) {
        mIsInvited = invited;
    }

    public boolean isLeaving() {
        return mIsLeaving;
    }

    public void setLeaving(boolean leaving) {
        mIsLeaving = leaving;
    }

    public boolean isEncrypted() {
        return getState().getStateEvent(Event.EVENT_TYPE_MESSAGE_ENCRYPTION, "") != null;
    }

    /** An invite to a room flagged direct. */
    public boolean isDirectChatInvitation() {
        if (!mIsInvited) {
            return false;
        }
        RoomMember me = getState().getMember(myUserId());
        Event event = me != null ? mStore.getEvent(me.getOriginalEventId(), mRoomId) : null;
        if (event == null) {
            event = getState().getStateEvent(Event.EVENT_TYPE_STATE_ROOM_MEMBER, myUserId());
        }
        return (event != null && event.getEventContent().is_direct) || getState().is_direct;
    }

    private String myUserId() {
        return mDataHandler.getUserId();
    }

    private MXSession session() {
        return mDataHandler.getSession();
    }

    private InProcessHomeserver server() {
        return session().server();
    }

    private String token() {
        return session().getCredentials().accessToken;
    }

    // ------------------------------------------------------------------ members and names

    public Collection<RoomMember> getMembers() {
        return getState().getMembers();
    }

    public RoomMember getMember(String userId) {
        return getState().getMember(userId);
    }

    public Collection<RoomMember> getJoinedMembers() {
        List<RoomMember> joined = new ArrayList<>();
        for (RoomMember member : getState().getMembers()) {
            if (RoomMember.MEMBERSHIP_JOIN.equals(member.membership)) {
                joined.add(member);
            }
        }
        return joined;
    }

    /** Joined and invited members. */
    public Collection<RoomMember> getActiveMembers() {
        return getState().getDisplayableMembers();
    }

    /** The room name; else the names of the other members; else the room id. */
    public String getName(String myUserId) {
        RoomState state = getState();
        if (!TextUtils.isEmpty(state.name)) {
            return state.name;
        }
        if (!TextUtils.isEmpty(state.alias)) {
            return state.alias;
        }
        List<String> names = new ArrayList<>();
        for (RoomMember member : getActiveMembers()) {
            if (!TextUtils.equals(member.getUserId(), myUserId)) {
                names.add(member.getName(mDataHandler));
            }
        }
        if (!names.isEmpty()) {
            Collections.sort(names);
            return TextUtils.join(", ", names);
        }
        return mRoomId;
    }

    public String getTopic() {
        return getState().topic;
    }

    public String getAvatarUrl() {
        return getState().getAvatarUrl();
    }

    /** Messages from others after the user's own read receipt. */
    public int getNotificationCount() {
        Collection<Event> events = mStore.getRoomMessages(mRoomId);
        if (events == null) {
            return 0;
        }
        ReceiptData receipt = mStore.getReceipt(mRoomId, myUserId());
        int count = 0;
        for (Event event : events) {
            if (receipt != null && event.eventId.equals(receipt.eventId)) {
                count = 0;
                continue;
            }
            if (Event.EVENT_TYPE_MESSAGE.equals(event.type) && !TextUtils.equals(event.getSender(), myUserId())) {
                count++;
            } else if (TextUtils.equals(event.getSender(), myUserId())) {
                count = 0;
            }
        }
        return count;
    }

    public int getHighlightCount() {
        return 0;
    }

    // ------------------------------------------------------------------ listeners

    /** Adds a listener that hears the session's events of this room only. */
    public void addEventListener(final IMXEventListener listener) {
        if (listener == null || mEventListeners.containsKey(listener)) {
            return;
        }
        IMXEventListener filter = new MXEventListener() {
            @Override
            public void onLiveEvent(Event event, RoomState roomState) {
                if (mRoomId.equals(event.roomId)) {
                    listener.onLiveEvent(event, roomState);
                }
            }

            @Override
            public void onLiveEventsChunkProcessed(String fromToken, String toToken) {
                listener.onLiveEventsChunkProcessed(fromToken, toToken);
            }

            @Override
            public void onEventSentStateUpdated(Event event) {
                if (mRoomId.equals(event.roomId)) {
                    listener.onEventSentStateUpdated(event);
                }
            }

            @Override
            public void onEventSent(Event event, String prevEventId) {
                if (mRoomId.equals(event.roomId)) {
                    listener.onEventSent(event, prevEventId);
                }
            }

            @Override
            public void onEventDecrypted(Event event) {
                if (mRoomId.equals(event.roomId)) {
                    listener.onEventDecrypted(event);
                }
            }

            @Override
            public void onBingEvent(Event event, RoomState roomState, BingRule bingRule) {
                if (mRoomId.equals(event.roomId)) {
                    listener.onBingEvent(event, roomState, bingRule);
                }
            }

            @Override
            public void onJoinRoom(String roomId) {
                if (mRoomId.equals(roomId)) {
                    listener.onJoinRoom(roomId);
                }
            }

            @Override
            public void onLeaveRoom(String roomId) {
                if (mRoomId.equals(roomId)) {
                    listener.onLeaveRoom(roomId);
                }
            }

            @Override
            public void onRoomKick(String roomId) {
                if (mRoomId.equals(roomId)) {
                    listener.onRoomKick(roomId);
                }
            }

            @Override
            public void onReceiptEvent(String roomId, List<String> senderIds) {
                if (mRoomId.equals(roomId)) {
                    listener.onReceiptEvent(roomId, senderIds);
                }
            }

            @Override
            public void onRoomTagEvent(String roomId) {
                if (mRoomId.equals(roomId)) {
                    listener.onRoomTagEvent(roomId);
                }
            }

            @Override
            public void onRoomFlush(String roomId) {
                if (roomId == null || mRoomId.equals(roomId)) {
                    listener.onRoomFlush(roomId);
                }
            }
        };
        mEventListeners.put(listener, filter);
        mDataHandler.addListener(filter);
    }

    public void removeEventListener(IMXEventListener listener) {
        IMXEventListener filter = mEventListeners.remove(listener);
        if (filter != null) {
            mDataHandler.removeListener(filter);
        }
    }

    // ------------------------------------------------------------------ sending

    /** Keeps an outgoing event (local echo) in the store. */
    public void storeOutgoingEvent(Event event) {
        event.roomId = mRoomId;
        mStore.storeLiveRoomEvent(event);
        mDataHandler.onEventSentStateUpdated(event);
    }

    /**
     * Sends an event. On success it takes the id the server gave it and becomes SENT; on failure
     * it becomes UNDELIVERABLE with the error kept on it.
     */
    public void sendEvent(final Event event, final ApiCallback<Void> callback) {
        final String localId = event.eventId;
        event.roomId = mRoomId;
        event.mSentState = Event.SentState.SENDING;
        ServerCall.run(() -> server().sendEvent(token(), mRoomId, event.type, event.getContent(), localId),
                new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String eventId) {
                        event.eventId = eventId;
                        event.mSentState = Event.SentState.SENT;
                        event.unsentException = null;
                        event.unsentMatrixError = null;
                        if (mStore instanceof org.gallarel.androidsdk.data.store.MXFileStore) {
                            ((org.gallarel.androidsdk.data.store.MXFileStore) mStore).replaceEvent(localId, event);
                        } else {
                            mStore.storeLiveRoomEvent(event);
                        }
                        mDataHandler.onEventSentStateUpdated(event);
                        mDataHandler.onEventSent(event, localId);
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        fail(e, null);
                        if (callback != null) {
                            callback.onNetworkError(e);
                        }
                    }

                    @Override
                    public void onMatrixError(org.gallarel.androidsdk.rest.model.MatrixError e) {
                        fail(null, e);
                        if (callback != null) {
                            callback.onMatrixError(e);
                        }
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        fail(e, null);
                        if (callback != null) {
                            callback.onUnexpectedError(e);
                        }
                    }

                    private void fail(Exception e, org.gallarel.androidsdk.rest.model.MatrixError error) {
                        event.unsentException = e;
                        event.unsentMatrixError = error;
                        event.mSentState = Event.SentState.UNDELIVERABLE;
                        mStore.storeLiveRoomEvent(event);
                        mDataHandler.onEventSentStateUpdated(event);
                    }
                }, session().tokenErrorListener());
    }

    /** Sends an event without a local echo (e.g. a notice that the user entered the room). */
    public void sendEnterRoom(Event event) {
        ServerCall.run(() -> server().sendEvent(token(), mRoomId, event.type, event.getContent(), event.eventId), null);
    }

    public void redact(String eventId, ApiCallback<Event> callback) {
        ServerCall.run(() -> server().redact(token(), mRoomId, eventId, null), callback);
    }

    /** Sends a read receipt on the latest event of the room. */
    public boolean sendReadReceipt() {
        Event latest = mStore.getLatestEvent(mRoomId);
        if (latest == null || latest.isSending() || latest.isUndeliverable()) {
            return false;
        }
        return sendReadReceipt(latest, null);
    }

    /** Sends a read receipt on an event unless the user's receipt is already there. */
    public boolean sendReadReceipt(Event event, ApiCallback<Void> callback) {
        if (event == null) {
            return sendReadReceipt();
        }
        ReceiptData receipt = mStore.getReceipt(mRoomId, myUserId());
        if (receipt != null && receipt.eventId.equals(event.eventId)) {
            return false;
        }
        mStore.storeReceipt(new ReceiptData(myUserId(), event.eventId, System.currentTimeMillis()), mRoomId);
        mDataHandler.getStore().flushSummaries();
        ServerCall.run(() -> {
            server().sendReceipt(token(), mRoomId, event.eventId);
            return null;
        }, callback);
        return true;
    }

    public void notifyTypingEnter() {
        ServerCall.run(() -> {
            server().setTyping(token(), mRoomId, true);
            return null;
        }, null);
    }

    public void notifyTypingLeave() {
        ServerCall.run(() -> {
            server().setTyping(token(), mRoomId, false);
            return null;
        }, null);
    }

    // ------------------------------------------------------------------ membership

    public void invite(String userId, ApiCallback<Void> callback) {
        invite(Collections.singletonList(userId), callback);
    }

    public void invite(List<String> userIds, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            for (String userId : userIds) {
                server().invite(token(), mRoomId, userId);
            }
            return null;
        }, callback);
    }

    public void join(ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            server().joinRoom(token(), mRoomId);
            return null;
        }, callback);
    }

    public void kick(String userId, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            server().kick(token(), mRoomId, userId, null);
            return null;
        }, callback);
    }

    public void leave(ApiCallback<Void> callback) {
        mIsLeaving = true;
        ServerCall.run(() -> {
            server().leaveRoom(token(), mRoomId);
            return null;
        }, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onNetworkError(Exception e) {
                mIsLeaving = false;
                if (callback != null) {
                    callback.onNetworkError(e);
                }
            }

            @Override
            public void onMatrixError(org.gallarel.androidsdk.rest.model.MatrixError e) {
                mIsLeaving = false;
                if (callback != null) {
                    callback.onMatrixError(e);
                }
            }

            @Override
            public void onUnexpectedError(Exception e) {
                mIsLeaving = false;
                if (callback != null) {
                    callback.onUnexpectedError(e);
                }
            }
        });
    }

    // ------------------------------------------------------------------ state

    private void sendState(String type, JsonObject content, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            server().sendStateEvent(token(), mRoomId, type, "", content);
            return null;
        }, callback);
    }

    private static JsonObject single(String key, String value) {
        JsonObject content = new JsonObject();
        content.addProperty(key, value);
        return content;
    }

    public void updateName(String name, ApiCallback<Void> callback) {
        sendState(Event.EVENT_TYPE_STATE_ROOM_NAME, single("name", name), callback);
    }

    public void updateTopic(String topic, ApiCallback<Void> callback) {
        sendState(Event.EVENT_TYPE_STATE_ROOM_TOPIC, single("topic", topic), callback);
    }

    public void updateAvatarUrl(String avatarUrl, ApiCallback<Void> callback) {
        sendState(Event.EVENT_TYPE_STATE_ROOM_AVATAR, single("url", avatarUrl), callback);
    }

    public void updateHistoryVisibility(String visibility, ApiCallback<Void> callback) {
        sendState(Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY, single("history_visibility", visibility), callback);
    }

    public void updateJoinRules(String joinRule, ApiCallback<Void> callback) {
        sendState(Event.EVENT_TYPE_STATE_ROOM_JOIN_RULES, single("join_rule", joinRule), callback);
    }

    /** Sends the room's power levels, with the user's level changed when a user id is given. */
    public void updateUserPowerLevels(String userId, int powerLevel, ApiCallback<Void> callback) {
        PowerLevels powerLevels = getState().getPowerLevels() != null ? getState().getPowerLevels().deepCopy() : new PowerLevels();
        if (userId != null) {
            powerLevels.setUserPowerLevel(userId, powerLevel);
        }
        sendState(Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS, JsonUtils.toJson(powerLevels), callback);
    }

    public void enableEncryptionWithAlgorithm(String algorithm, ApiCallback<Void> callback) {
        sendState(Event.EVENT_TYPE_MESSAGE_ENCRYPTION, single("algorithm", algorithm), callback);
    }

    // ------------------------------------------------------------------ tags

    /** Moves the room from one tag to another (either may be null). */
    public void replaceTag(String oldTag, String newTag, Double newTagOrder, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            if (oldTag != null && !oldTag.equals(newTag)) {
                server().removeRoomTag(token(), mRoomId, oldTag);
            }
            if (newTag != null) {
                server().setRoomTag(token(), mRoomId, newTag, newTagOrder);
            }
            return null;
        }, callback);
    }

    // ------------------------------------------------------------------ media info

    /** Sets the file info (mime type, size) and, when empty, the body from the file name. */
    public static void fillFileInfo(Context context, FileMessage fileMessage, Uri fileUri, String mimeType) {
        if (fileMessage.info == null) {
            fileMessage.info = new FileInfo();
        }
        fileMessage.info.mimetype = mimeType;
        fileMessage.info.size = sizeOf(context, fileUri);
        if (TextUtils.isEmpty(fileMessage.body)) {
            fileMessage.body = nameOf(context, fileUri);
        }
    }

    /** Sets the image info (mime type, size, width, height). */
    public static void fillImageInfo(Context context, ImageMessage imageMessage, Uri imageUri, String mimeType) {
        if (imageMessage.info == null) {
            imageMessage.info = new ImageInfo();
        }
        imageMessage.info.mimetype = mimeType;
        imageMessage.info.size = sizeOf(context, imageUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream stream = open(context, imageUri)) {
            if (stream != null) {
                BitmapFactory.decodeStream(stream, null, options);
                imageMessage.info.w = options.outWidth;
                imageMessage.info.h = options.outHeight;
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(imageMessage.body)) {
            imageMessage.body = nameOf(context, imageUri);
        }
    }

    /** Sets the video info (mime type, size, duration) and its thumbnail's info and url. */
    public static void fillVideoInfo(Context context, VideoMessage videoMessage, Uri fileUri, String videoMimeType,
                                     Uri thumbnailUri, String thumbMimeType, long duration) {
        if (videoMessage.info == null) {
            videoMessage.info = new VideoInfo();
        }
        videoMessage.info.mimetype = videoMimeType;
        videoMessage.info.size = sizeOf(context, fileUri);
        videoMessage.info.duration = duration;
        if (thumbnailUri != null) {
            ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
            thumbnailInfo.mimetype = thumbMimeType;
            thumbnailInfo.size = sizeOf(context, thumbnailUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream stream = open(context, thumbnailUri)) {
                if (stream != null) {
                    BitmapFactory.decodeStream(stream, null, options);
                    thumbnailInfo.w = options.outWidth;
                    thumbnailInfo.h = options.outHeight;
                    videoMessage.info.w = options.outWidth;
                    videoMessage.info.h = options.outHeight;
                }
            } catch (Exception ignored) {
            }
            videoMessage.info.thumbnail_info = thumbnailInfo;
            videoMessage.info.thumbnail_url = thumbnailUri.toString();
        }
        if (TextUtils.isEmpty(videoMessage.body)) {
            videoMessage.body = nameOf(context, fileUri);
        }
    }

    private static InputStream open(Context context, Uri uri) throws java.io.IOException {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new java.io.FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    private static Long sizeOf(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            return file.exists() ? file.length() : null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String nameOf(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (!"content".equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment();
    }

    /** Profile of a member as a User. */
    public User getUser(String userId) {
        return mDataHandler.getUser(userId);
    }
}
