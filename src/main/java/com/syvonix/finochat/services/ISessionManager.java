/*
 * Routed service contract for the chat session lifecycle: initialising, logging in and out,
 * creating, storing and looking up MXSession objects, and exposing the message and media caches
 * and the stored account info. Most default methods are one-line aliases that forward to a single
 * abstract method, so an implementation only has to supply the abstract set. The two room helpers
 * at the end read rooms from the current session's data store and return null when there is no
 * current session.
 */
package com.syvonix.finochat.services;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.repository.login.store.AppletSessionStore;
import com.syvonix.finochat.sdk.FinoCallBack;

import java.util.ArrayList;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.db.MXLatestChatMessageCache;
import org.gallarel.androidsdk.db.MXMediasCache;

public interface ISessionManager extends IProvider {

    void init(Context context, FinoCallBack callBack);

    void login(FinoCallBack callBack);

    void logout2(FinoCallBack<Void> callBack);

    void setUserId(String userId);

    boolean isLoggedIn();

    MXSession createSession(HomeServerConnectionConfig config);

    MXSession getSession(String userId);

    Context getContext();

    MXLatestChatMessageCache getLatestMessageCache();

    boolean clearData(FinoCallBack<Void> callBack);

    void release();

    MXSession getCurrentSession();

    ArrayList<MXSession> getAllSessions();

    void startSession(Context context, FinoCallBack callBack, boolean hasAccount);

    void setSession(MXSession session);

    Context getAppContext();

    MXMediasCache getMediaCache();

    AppletSessionStore getAccountInfo();

    void stopSync();

    boolean isReady();

    default Context getApplicationContext() {
        return getAppContext();
    }

    default MXSession getSession() {
        return getCurrentSession();
    }

    default ArrayList<MXSession> getSessions() {
        return getAllSessions();
    }

    default void addSession(MXSession session) {
        setSession(session);
    }

    /**
     * Unlike the MXSession overload, this overload starts a login instead of storing a session.
     */
    default void addSession(FinoCallBack callBack) {
        login(callBack);
    }

    /**
     * Reports the same flag as isLoggedIn; nothing separate is checked.
     */
    default boolean isAppKeyVerified() {
        return isLoggedIn();
    }

    default AppletSessionStore getAppletSessionStore() {
        return getAccountInfo();
    }

    /**
     * Passes clear straight through as startSession's hasAccount argument.
     */
    default void logout(Context context, FinoCallBack callBack, boolean clear) {
        startSession(context, callBack, clear);
    }

    default MXLatestChatMessageCache getLatestChatMessageCache() {
        return getLatestMessageCache();
    }

    /** Ids of the rooms the current session knows, sent with a global search; null without a session. */
    default java.util.List<String> fetchRoomIdsForSearch() {
        // Reuses getRooms, so a missing session yields null here, while a session with no rooms
        // yields an empty list.
        java.util.Collection<org.gallarel.androidsdk.data.Room> rooms = getRooms();
        if (rooms == null) {
            return null;
        }
        java.util.List<String> ids = new ArrayList<>();
        for (org.gallarel.androidsdk.data.Room room : rooms) {
            // The ids keep the iteration order of the store's room collection.
            ids.add(room.getRoomId());
        }
        return ids;
    }

    /** The current session's rooms from its store; null without a session. */
    default java.util.Collection<org.gallarel.androidsdk.data.Room> getRooms() {
        MXSession session = getCurrentSession();
        return session == null ? null : session.getDataHandler().getStore().getRooms();
    }
}
