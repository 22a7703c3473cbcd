// Stand-in for the Matrix client SDK's MXLatestChatMessageCache: only the members this project calls.
package org.gallarel.androidsdk.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The unsent text (draft) typed in each room, and when it was last changed. */
public class MXLatestChatMessageCache {
    private final String mUserId;
    private final Map<String, String> mTexts = new HashMap<>();
    private final Map<String, Long> mTimestamps = new HashMap<>();

    public MXLatestChatMessageCache(String userId) {
        mUserId = userId;
    }

    public synchronized String getLatestText(Context context, String roomId) {
        return mTexts.get(roomId);
    }

    public synchronized Long getLatestTextTs(Context context, String roomId) {
        return mTimestamps.get(roomId);
    }

    /** Keeps a room's draft; an empty one is forgotten. */
    public synchronized void updateLatestMessage(Context context, String roomId, String message) {
        if (message == null || message.isEmpty()) {
            mTexts.remove(roomId);
            mTimestamps.remove(roomId);
        } else {
            mTexts.put(roomId, message);
            mTimestamps.put(roomId, System.currentTimeMillis());
        }
    }

    public synchronized void clearCache(Context context) {
        mTexts.clear();
        mTimestamps.clear();
    }
}
