package com.syvonix.finochat.util;

import com.syvonix.finochat.services.ServiceLocator;

import java.io.File;

/**
 * Folders of the SDK's own caches, under the app's cache directory. Read on first use, after the
 * session manager (and so the app context) is registered.
 */
public final class ChatConstants {
    /** Merged room avatars (the collages written by RoomAvatarCache). */
    public static final String ROOM_AVATAR_DIR;
    /** Where RoomAvatarCache keeps its files: the room avatar folder, so clearing it clears them. */
    public static final String CACHE_DIR;

    static {
        File cacheDir = ServiceLocator.getInstance().getSessionManager().getAppContext().getCacheDir();
        ROOM_AVATAR_DIR = new File(cacheDir, "room_avatar").getAbsolutePath();
        CACHE_DIR = ROOM_AVATAR_DIR;
    }

    private ChatConstants() {
    }
}
