/*
 * Measures and clears the app's image caches: Glide's disk cache under the app cache directory
 * plus a shared room-avatar directory. getCacheSize adds the two sizes in bytes. clearCache
 * empties the Glide disk cache, moving that work off the main thread when needed, and then calls
 * FileUtils.clearDirectory on the avatar directory. An error while sizing the Glide cache counts
 * as zero bytes, while an error sizing the avatar directory propagates to the caller.
 */
package com.syvonix.finochat.repository;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.ChatConstants;
import com.syvonix.finochat.util.FileUtils;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CacheManager {
    private static final long getSharedCacheSize() {
        try {
            // Unlike the Glide part of getCacheSize, a failure here is not caught; any throwable,
            // checked or not, reaches the caller of getCacheSize.
            return FileUtils.getFolderSize(new File(ChatConstants.ROOM_AVATAR_DIR));
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static final long getCacheSize(@NotNull Context context) {
        long diskCacheSize;
        Intrinsics.checkParameterIsNotNull(context, "context");
        try {
            File cacheDir = context.getCacheDir();
            Intrinsics.checkExpressionValueIsNotNull(cacheDir, "context.cacheDir");
            StringBuilder sb = new StringBuilder();
            sb.append(cacheDir.getPath());
            sb.append("/");
            // image_manager_disk_cache is the default folder name Glide gives its internal disk
            // cache.
            sb.append("image_manager_disk_cache");
            diskCacheSize = getDirectorySize(new File(sb.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            diskCacheSize = 0;
        }
        return diskCacheSize + getSharedCacheSize();
    }

    private static final long getDirectorySize(@NotNull File file) {
        long directorySize;
        long totalSize = 0;
        try {
            File[] listFiles = file.listFiles();
            // listFiles returns null for a missing path or a non-directory; the resulting throw is
            // caught below, so such a path counts as 0 bytes.
            if (listFiles == null) {
                Intrinsics.throwNpe();
            }
            for (File child : listFiles) {
                Intrinsics.checkExpressionValueIsNotNull((Object) child, "e");
                if (child.isDirectory()) {
                    // Recurses into subdirectories, so the total sums file lengths at every depth;
                    // an error partway through keeps the bytes counted so far.
                    directorySize = getDirectorySize(child);
                } else {
                    directorySize = child.length();
                }
                totalSize += directorySize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    public static final void clearCache(@NotNull final Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        try {
            // Glide requires clearDiskCache to run off the main thread, so on the main looper the
            // work moves to a new thread and this method returns before clearing finishes.
            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                new Thread(new Runnable() {
                    public final void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Throwable e) {
            AppLogger.LogDelegate appLogger = AppLogger.logger;
            String str = "CacheManager";
            String localizedMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
            Intrinsics.checkExpressionValueIsNotNull((Object) localizedMessage, "e.localizedMessage");
            appLogger.logVerbose(str, localizedMessage);
        }
        // Runs on the calling thread even when the Glide clearing failed or is still in progress.
        FileUtils.clearDirectory(ChatConstants.ROOM_AVATAR_DIR);
    }

    // Rethrows any throwable without declaring it, as checked exceptions are not declared by the callee
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
