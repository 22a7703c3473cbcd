// Stand-in for the Matrix client SDK's BingRulesManager: only the members this project calls.
package org.gallarel.androidsdk.util;

import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.bingrules.BingRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push rules of a session: every message from others notifies, except in rooms whose
 * notification state is not ALL_MESSAGES (mentions only, or mute).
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

    private final Map<String, RoomNotificationState> mRoomStates = new HashMap<>();
    private final List<onBingRulesUpdateListener> mListeners = new CopyOnWriteArrayList<>();
    private final BingRule mDefaultRule = new BingRule(BingRule.KIND_UNDERRIDE, ".m.rule.message", true, false, true);

    public void addBingRulesUpdateListener(onBingRulesUpdateListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeBingRulesUpdateListener(onBingRulesUpdateListener listener) {
        mListeners.remove(listener);
    }

    public synchronized RoomNotificationState getRoomNotificationState(String roomId) {
        RoomNotificationState state = mRoomStates.get(roomId);
        return state != null ? state : RoomNotificationState.ALL_MESSAGES;
    }

    public boolean isRoomNotificationsDisabled(String roomId) {
        RoomNotificationState state = getRoomNotificationState(roomId);
        return state == RoomNotificationState.MENTIONS_ONLY || state == RoomNotificationState.MUTE;
    }

    public void updateRoomNotificationState(String roomId, RoomNotificationState state, onBingRuleUpdateListener listener) {
        synchronized (this) {
            mRoomStates.put(roomId, state);
        }
        org.gallarel.androidsdk.stub.ServerCall.post(() -> {
            if (listener != null) {
                listener.onBingRuleUpdateSuccess();
            }
            for (onBingRulesUpdateListener l : mListeners) {
                l.onBingRulesUpdate();
            }
        });
    }

    /** The rule an event fulfils, or null. */
    public BingRule fulfilledBingRule(Event event) {
        if (event == null || isRoomNotificationsDisabled(event.roomId)) {
            return null;
        }
        return mDefaultRule;
    }
}
