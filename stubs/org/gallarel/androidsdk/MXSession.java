// Stand-in for the Matrix client SDK's MXSession: only the members this project calls.
package org.gallarel.androidsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.gallarel.androidsdk.call.MXCallsManager;
import org.gallarel.androidsdk.crypto.MXCrypto;
import org.gallarel.androidsdk.data.MyUser;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.db.MXLatestChatMessageCache;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.network.NetworkConnectivityReceiver;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.ApiFailureCallback;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse;
import org.gallarel.androidsdk.rest.model.search.ContextMoreSearchResponse;
import org.gallarel.androidsdk.rest.model.sync.SyncResponse;
import org.gallarel.androidsdk.rest.client.CryptoRestClient;
import org.gallarel.androidsdk.rest.client.ProfileRestClient;
import org.gallarel.androidsdk.rest.client.RoomsRestClient;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.gallarel.androidsdk.stub.ServerCall;
import org.gallarel.androidsdk.stub.ServerError;
import org.gallarel.androidsdk.util.ContentManager;
import org.gallarel.androidsdk.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A logged-in user's session on a homeserver: it syncs the user's rooms into its data handler
 * (first a full sync, then whatever the server reports as new) and makes the requests of the user.
 * The homeserver is the in-process one kept for the config's homeserver URL.
 */
public class MXSession {
    private static final String LOG_TAG = "MXSession";

    private final HomeServerConnectionConfig mHsConfig;
    private final MXDataHandler mDataHandler;
    private final Context mContext;
    private final Credentials mCredentials;
    private final ContentManager mContentManager;
    private final MXMediasCache mMediasCache;
    private final MXLatestChatMessageCache mLatestChatMessageCache;
    private final NetworkConnectivityReceiver mNetworkConnectivityReceiver;
    private final RoomsRestClient mRoomsRestClient;
    private final ProfileRestClient mProfileRestClient;
    private final CryptoRestClient mCryptoRestClient;
    public MXCallsManager mCallsManager;
    private MXCrypto mCrypto;
    private boolean mEnableCryptoWhenStarting;
    private ApiFailureCallback mFailureCallback;
    private MyUser mMyUser;
    private boolean mIsAlive = true;
    private boolean mIsStreaming;
    private boolean mIsPaused;
    private boolean mSyncing;
    private final InProcessHomeserver.SyncListener mSyncListener = this::syncNow;

    /** Builds a session. */
    public static class Builder {
        private final HomeServerConnectionConfig mHsConfig;
        private final MXDataHandler mDataHandler;
        private final Context mContext;

        public Builder(HomeServerConnectionConfig hsConfig, MXDataHandler dataHandler, Context context) {
            mHsConfig = hsConfig;
            mDataHandler = dataHandler;
            mContext = context;
        }

        public MXSession build() {
            return new MXSession(mHsConfig, mDataHandler, mContext);
        }
    }

    private MXSession(HomeServerConnectionConfig hsConfig, MXDataHandler dataHandler, Context context) {
        mHsConfig = hsConfig;
        mDataHandler = dataHandler;
        mContext = context != null ? context.getApplicationContext() : null;
        mCredentials = hsConfig.getCredentials();
        mContentManager = new ContentManager(hsConfig);
        mMediasCache = new MXMediasCache(mContentManager, mContext, mCredentials != null ? mCredentials.userId : null);
        mMediasCache.setHomeServerConfig(hsConfig);
        mLatestChatMessageCache = new MXLatestChatMessageCache(mCredentials != null ? mCredentials.userId : null);
        mNetworkConnectivityReceiver = new NetworkConnectivityReceiver();
        if (mContext != null) {
            mNetworkConnectivityReceiver.checkNetworkConnection(mContext);
            mContext.registerReceiver(mNetworkConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        mRoomsRestClient = new RoomsRestClient(hsConfig);
        mProfileRestClient = new ProfileRestClient(hsConfig);
        mCryptoRestClient = new CryptoRestClient(hsConfig);
        mDataHandler.setSession(this);
        mCallsManager = mDataHandler.getCallsManager();
    }

    /** The in-process homeserver of this session's homeserver URL. */
    public InProcessHomeserver server() {
        return InProcessHomeserver.forUri(mHsConfig.getHomeserverUri());
    }

    public ServerCall.TokenErrorListener tokenErrorListener() {
        return errcode -> mDataHandler.onConfigurationError(errcode);
    }

    public Context getContext() {
        return mContext;
    }

    public HomeServerConnectionConfig getHomeServerConfig() {
        return mHsConfig;
    }

    public Credentials getCredentials() {
        return mCredentials;
    }

    public String getMyUserId() {
        return mCredentials != null ? mCredentials.userId : null;
    }

    public MXDataHandler getDataHandler() {
        return mDataHandler;
    }

    public ContentManager getContentManager() {
        return mContentManager;
    }

    public MXMediasCache getMediasCache() {
        return mMediasCache;
    }

    public MXLatestChatMessageCache getLatestChatMessageCache() {
        return mLatestChatMessageCache;
    }

    public NetworkConnectivityReceiver getNetworkConnectivityReceiver() {
        return mNetworkConnectivityReceiver;
    }

    public RoomsRestClient getRoomsApiClient() {
        return mRoomsRestClient;
    }

    public ProfileRestClient getProfileApiClient() {
        return mProfileRestClient;
    }

    public CryptoRestClient getCryptoRestClient() {
        return mCryptoRestClient;
    }

    public MXCrypto getCrypto() {
        return mCrypto;
    }

    public boolean isCryptoEnabled() {
        return mCrypto != null;
    }

    public void enableCryptoWhenStarting() {
        mEnableCryptoWhenStarting = true;
    }

    public boolean isAlive() {
        return mIsAlive;
    }

    public void setFailureCallback(ApiFailureCallback failureCallback) {
        mFailureCallback = failureCallback;
    }

    /** The user's own profile, read from the homeserver when first asked for. */
    public MyUser getMyUser() {
        if (mMyUser == null) {
            mMyUser = new MyUser(this);
            try {
                User profile = server().getProfile(getMyUserId());
                mMyUser.displayname = profile.displayname;
                mMyUser.avatar_url = profile.avatar_url;
                mMyUser.ext_status_msg = profile.ext_status_msg;
            } catch (ServerError e) {
                Log.e(LOG_TAG, "getMyUser: " + e.getMessage());
            }
        }
        return mMyUser;
    }

    public List<String> getDirectChatRoomIdsList() {
        return mDataHandler.getDirectChatRoomIdsList();
    }

    // ------------------------------------------------------------------ event stream

    /** Starts syncing: from the token, or a full (initial) sync when it is null. */
    public void startEventStream(String initialToken) {
        if (!mIsAlive) {
            return;
        }
        if (mEnableCryptoWhenStarting && mCrypto == null) {
            mCrypto = new MXCrypto(this);
        }
        if (initialToken == null) {
            mDataHandler.getStore().setEventStreamToken(null);
        }
        mIsStreaming = true;
        mIsPaused = false;
        server().addSyncListener(mSyncListener);
        ServerCall.post(this::syncNow);
    }

    public void stopEventStream() {
        mIsStreaming = false;
        server().removeSyncListener(mSyncListener);
    }

    public void pauseEventStream() {
        mIsPaused = true;
    }

    public void resumeEventStream() {
        mIsPaused = false;
        if (mIsStreaming) {
            ServerCall.post(this::syncNow);
        }
    }

    public void catchupEventStream() {
        if (mIsStreaming) {
            ServerCall.post(this::syncNow);
        }
    }

    public void refreshNetworkConnection() {
        mNetworkConnectivityReceiver.checkNetworkConnection(mContext);
        catchupEventStream();
    }

    /** One sync request from the stored token; its answer goes to the data handler. */
    private void syncNow() {
        if (!mIsAlive || !mIsStreaming || mIsPaused || mSyncing) {
            return;
        }
        mSyncing = true;
        String since = mDataHandler.getStore().getEventStreamToken();
        try {
            SyncResponse response = server().sync(mCredentials.accessToken, since);
            mDataHandler.onSyncResponse(response, since, since == null || !mDataHandler.isInitialSyncComplete());
        } catch (ServerError e) {
            Log.e(LOG_TAG, "sync failed: " + e.getMessage());
            if ("M_UNKNOWN_TOKEN".equals(e.error.errcode) || "M_PWD_CHANGE_KICK".equals(e.error.errcode)) {
                mIsStreaming = false;
                mDataHandler.onConfigurationError(e.error.errcode);
            }
            if (mFailureCallback != null) {
                mFailureCallback.onMatrixError(e.error);
            }
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "sync failed", e);
            if (mFailureCallback != null) {
                mFailureCallback.onUnexpectedError(e);
            }
        } finally {
            mSyncing = false;
        }
    }

    // ------------------------------------------------------------------ logout

    /** Logs out at the homeserver, then clears the session. */
    public void logout(Context context, ApiCallback<Void> callback, boolean clearCredentials) {
        stopEventStream();
        ServerCall.run(() -> {
            server().logout(mCredentials.accessToken);
            return null;
        }, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                clear(context);
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onNetworkError(Exception e) {
                clear(context);
                if (callback != null) {
                    callback.onNetworkError(e);
                }
            }

            @Override
            public void onMatrixError(org.gallarel.androidsdk.rest.model.MatrixError e) {
                clear(context);
                if (callback != null) {
                    callback.onMatrixError(e);
                }
            }

            @Override
            public void onUnexpectedError(Exception e) {
                clear(context);
                if (callback != null) {
                    callback.onUnexpectedError(e);
                }
            }
        });
    }

    /** Ends the session here: stops syncing and forgets its data. */
    public void clear(Context context) {
        if (!mIsAlive) {
            return;
        }
        stopEventStream();
        mIsAlive = false;
        if (mContext != null) {
            mContext.unregisterReceiver(mNetworkConnectivityReceiver);
        }
        mNetworkConnectivityReceiver.removeListeners();
        mDataHandler.clear();
        mMediasCache.clear();
    }

    // ------------------------------------------------------------------ rooms

    public void createRoom(String name, String topic, ApiCallback<String> callback) {
        JsonObject params = new JsonObject();
        if (name != null) {
            params.addProperty("name", name);
        }
        if (topic != null) {
            params.addProperty("topic", topic);
        }
        createRoom(params, callback);
    }

    /** Creates a room named name with the given creation parameters (any other keys are kept). */
    public void createRoom(String name, JsonElement params, ApiCallback<String> callback) {
        JsonObject body = params != null && params.isJsonObject() ? params.getAsJsonObject().deepCopy() : new JsonObject();
        if (name != null) {
            body.addProperty("name", name);
        }
        createRoom(body, callback);
    }

    public void createPublicRoom(String name, JsonElement params, ApiCallback<String> callback) {
        JsonObject body = params != null && params.isJsonObject() ? params.getAsJsonObject().deepCopy() : new JsonObject();
        if (name != null) {
            body.addProperty("name", name);
        }
        body.addProperty("preset", "public_chat");
        body.addProperty("visibility", "public");
        createRoom(body, callback);
    }

    /** Creates a direct room with a user and marks it direct in the user's account data. */
    public void createDirectMessageRoom(String otherUserId, ApiCallback<String> callback) {
        JsonObject params = new JsonObject();
        JsonArray invite = new JsonArray();
        invite.add(otherUserId);
        params.add("invite", invite);
        params.addProperty("is_direct", true);
        params.addProperty("preset", "trusted_private_chat");
        createRoom(params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String roomId) {
                toggleDirectChatRoom(roomId, otherUserId, null);
                if (callback != null) {
                    callback.onSuccess(roomId);
                }
            }

            @Override
            public void onNetworkError(Exception e) {
                if (callback != null) {
                    callback.onNetworkError(e);
                }
            }

            @Override
            public void onMatrixError(org.gallarel.androidsdk.rest.model.MatrixError e) {
                if (callback != null) {
                    callback.onMatrixError(e);
                }
            }

            @Override
            public void onUnexpectedError(Exception e) {
                if (callback != null) {
                    callback.onUnexpectedError(e);
                }
            }
        });
    }

    private void createRoom(JsonObject params, ApiCallback<String> callback) {
        ServerCall.run(() -> {
            String roomId = server().createRoom(mCredentials.accessToken, params);
            mDataHandler.getRoom(roomId, true);
            return roomId;
        }, callback, tokenErrorListener());
    }

    public void joinRoom(String roomIdOrAlias, ApiCallback<String> callback) {
        ServerCall.run(() -> server().joinRoom(mCredentials.accessToken, roomIdOrAlias), callback, tokenErrorListener());
    }

    /**
     * Marks a room as direct with a user in the user's m.direct account data, or unmarks it when
     * it already is.
     */
    public void toggleDirectChatRoom(String roomId, String userId, ApiCallback<Void> callback) {
        ServerCall.run(() -> {
            Map<String, List<String>> direct = mDataHandler.getDirectChatRoomsDict();
            boolean removed = false;
            for (List<String> ids : direct.values()) {
                removed |= ids.remove(roomId);
            }
            if (!removed) {
                String other = userId;
                if (other == null) {
                    Room room = mDataHandler.getRoom(roomId, false);
                    if (room != null) {
                        for (RoomMember member : room.getActiveMembers()) {
                            if (!TextUtils.equals(member.getUserId(), getMyUserId())) {
                                other = member.getUserId();
                            }
                        }
                    }
                }
                if (other == null) {
                    other = getMyUserId();
                }
                List<String> ids = direct.get(other);
                if (ids == null) {
                    ids = new ArrayList<>();
                    direct.put(other, ids);
                }
                ids.add(roomId);
            }
            JsonObject content = new JsonObject();
            for (Map.Entry<String, List<String>> entry : direct.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    JsonArray ids = new JsonArray();
                    for (String id : entry.getValue()) {
                        ids.add(id);
                    }
                    content.add(entry.getKey(), ids);
                }
            }
            server().setAccountData(mCredentials.accessToken, "m.direct", content);
            return null;
        }, callback, tokenErrorListener());
    }

    /**
     * An order value that puts a room at an index of the rooms carrying a tag: halfway between its
     * neighbours' orders (orders run from 0 to 1).
     */
    public Double tagOrderToBeAtIndex(int index, int originIndex, String tag) {
        List<Double> orders = new ArrayList<>();
        for (Room room : mDataHandler.getStore().getRooms()) {
            if (room.getAccountData().getKeys().contains(tag)) {
                Double order = room.getAccountData().getTagOrder(tag);
                orders.add(order != null ? order : 0.0);
            }
        }
        java.util.Collections.sort(orders);
        if (index > originIndex) {
            index++;
        }
        double before = index > 0 && index - 1 < orders.size() ? orders.get(index - 1) : 0.0;
        double after = index < orders.size() ? orders.get(index) : 1.0;
        return (before + after) / 2.0;
    }

    // ------------------------------------------------------------------ search

    private int mSearchRequest;

    public void advanceSearchMedias(String keywords, String roomId, String filterType, String nextBatch,
                                    ApiCallback<AdvanceSearchResponse> callback) {
        advanceSearchMedias(keywords, roomId, null, filterType, nextBatch, 20, callback);
    }

    /** Searches the user's rooms (or one room) for messages; see InProcessHomeserver.search. */
    public void advanceSearchMedias(String keywords, String roomId, String senderId, String filterType, String nextBatch,
                                    int limit, ApiCallback<AdvanceSearchResponse> callback) {
        final int request = ++mSearchRequest;
        ServerCall.run(() -> server().search(mCredentials.accessToken, keywords, roomId, senderId, filterType, nextBatch, limit),
                new ApiCallback<AdvanceSearchResponse>() {
                    @Override
                    public void onSuccess(AdvanceSearchResponse info) {
                        if (request == mSearchRequest && callback != null) {
                            callback.onSuccess(info);
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        if (request == mSearchRequest && callback != null) {
                            callback.onNetworkError(e);
                        }
                    }

                    @Override
                    public void onMatrixError(org.gallarel.androidsdk.rest.model.MatrixError e) {
                        if (request == mSearchRequest && callback != null) {
                            callback.onMatrixError(e);
                        }
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        if (request == mSearchRequest && callback != null) {
                            callback.onUnexpectedError(e);
                        }
                    }
                });
    }

    /** Drops the answer of a search still on its way. */
    public void cancelSearchMessagesByText() {
        mSearchRequest++;
    }

    public void contextMoreSearch(String roomId, String filterType, String eventId, String direction, int limit,
                                  ApiCallback<ContextMoreSearchResponse> callback) {
        ServerCall.run(() -> server().contextMore(mCredentials.accessToken, roomId, filterType, eventId, direction, limit), callback);
    }

    public Collection<Room> getRooms() {
        return mDataHandler.getStore().getRooms();
    }
}
