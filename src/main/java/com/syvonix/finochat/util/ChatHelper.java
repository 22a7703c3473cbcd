package com.syvonix.finochat.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.repository.SecondaryCallHolder;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

import org.gallarel.androidsdk.MXSession;

/**
 * Shared helpers of the SDK: the common Gson, the options and licence feature set, the current
 * session, user id checks, and callbacks that wait for a session.
 */
public final class ChatHelper {

    /** Called each time a session is ready (see notifySessionReady). */
    private static final List<Function0<?>> sessionCallbacks = new ArrayList<>();
    /** Called once, at the next time a session is ready. */
    private static final List<Function0<?>> pendingSessionInit = new ArrayList<>();

    /** When getLastId was last called (ms), or null before the first call. */
    private static Long lastId;

    private ChatHelper() {
    }

    /**
     * The time (ms) of the previous call, or null on the first call; each call records the current
     * time, so callers can hold back repeats that come too soon after one another.
     */
    public static synchronized Long getLastId() {
        Long previous = lastId;
        lastId = System.currentTimeMillis();
        return previous;
    }

    public static Gson getGson() {
        return SecondaryCallHolder.getGson();
    }

    public static String toJson(Object value) {
        return getGson().toJson(value);
    }

    public static FinoChatOption getServiceOptions() {
        return ServiceLocator.getInstance().getOptions();
    }

    public static FinoFeature getLicenseFeature() {
        return FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature();
    }

    public static MXSession getSession() {
        return ServiceLocator.getInstance().getSessionManager().getCurrentSession();
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || TextUtils.getTrimmedLength(text) == 0;
    }

    public static boolean isSameUserId(String userId, String otherUserId) {
        return TextUtils.equals(userId, otherUserId);
    }

    public static boolean isSameDomain(String userId, String otherUserId) {
        return Friend.sameDomain(userId, otherUserId);
    }

    public static boolean isBot(String userId) {
        return Friend.isBot(userId);
    }

    /** Registers a callback run every time a session becomes ready. */
    public static void addSessionCallback(Function0<?> callback) {
        synchronized (sessionCallbacks) {
            sessionCallbacks.add(callback);
        }
    }

    /** Runs block now if a session is ready, otherwise once the next session is ready. */
    public static void onSessionInit(Function0<?> block) {
        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (session != null && session.getDataHandler() != null && session.getDataHandler().isInitialSyncComplete()) {
            block.invoke();
            return;
        }
        synchronized (pendingSessionInit) {
            pendingSessionInit.add(block);
        }
    }

    /** To be called by the session manager when its current session is set and ready. */
    public static void notifySessionReady() {
        List<Function0<?>> callbacks;
        synchronized (sessionCallbacks) {
            callbacks = new ArrayList<>(sessionCallbacks);
        }
        List<Function0<?>> pending;
        synchronized (pendingSessionInit) {
            pending = new ArrayList<>(pendingSessionInit);
            pendingSessionInit.clear();
        }
        for (Function0<?> callback : callbacks) {
            callback.invoke();
        }
        for (Function0<?> block : pending) {
            block.invoke();
        }
    }
}
