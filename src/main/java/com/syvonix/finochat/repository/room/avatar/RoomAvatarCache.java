/*
 * Gives each room one cached composite-avatar file, whose name hashes the room prefix together
 * with the member avatar URLs, and writes bitmaps to it. The path is computed once in the
 * constructor, so the store's URLs must be set beforehand. Later changes to those URLs do not move
 * the file.
 */
package com.syvonix.finochat.repository.room.avatar;

import android.graphics.Bitmap;

import com.syvonix.finochat.util.ChatConstants;
import com.syvonix.finochat.util.FileUtils;
import com.syvonix.finochat.util.HashUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RoomAvatarCache {
    public static final Companion Companion = new Companion(null);
    /**
     * The path is CACHE_DIR plus the MD5 of the key plus .webp. For prefix P and a store of size 2
     * with paths [a, b], the key is P_0a_1b, so adding, removing or reordering URLs yields a
     * different file.
     */
    private final String cachePath;
    private final BitmapStore bitmaps;

    public RoomAvatarCache(@NotNull String cacheIdPrefix, @NotNull BitmapStore mBitmaps) {
        Intrinsics.checkParameterIsNotNull(cacheIdPrefix, "cacheIdPrefix");
        Intrinsics.checkParameterIsNotNull(mBitmaps, "mBitmaps");
        this.bitmaps = mBitmaps;
        this.cachePath = buildCachePath(cacheIdPrefix);
    }

    private final String buildCachePath(String cacheIdPrefix) {
        int count = this.bitmaps.size();
        StringBuilder sb = new StringBuilder(cacheIdPrefix);
        for (int i = 0; i < count; i++) {
            sb.append("_");
            sb.append(i);
            List<String> urls = this.bitmaps.getPaths();
            // A null path list appends the text null for each index below the store's size.
            sb.append(urls != null ? urls.get(i) : null);
        }
        return ChatConstants.CACHE_DIR + File.separator + HashUtils.md5(sb.toString()) + ".webp";
    }

    @NotNull
    public final File saveBitmap(@NotNull Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        // Writes to the single fixed path, replacing any earlier composite for the same key, and
        // returns that File.
        File it = new File(this.cachePath);
        FileUtils.saveBitmap(it, bitmap);
        return it;
    }

    @NotNull
    public final String getPath() {
        return this.cachePath;
    }

    @NotNull
    public final File getFile() {
        // Returns a fresh File on each call without checking that it exists; callers test exists,
        // isFile and length themselves.
        return new File(this.cachePath);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
