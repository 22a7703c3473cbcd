/*
 * Looks up a media file's length in milliseconds with MediaMetadataRetriever, caching up to 30
 * successful results keyed by path, and formats a millisecond count as a minutes:seconds string.
 */
package com.syvonix.finochat.util;

import android.media.MediaMetadataRetriever;
import android.util.LruCache;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DurationUtils {
    private static final DateFormat DURATION_FORMAT = new SimpleDateFormat("mm:ss", Locale.ROOT);

    private static final LruCache<String, Long> DURATION_CACHE = new LruCache<>(30);

    static {
        // The count is formatted as an instant after the epoch, so GMT keeps the local time offset
        // out of it: 65000 becomes "01:05".
        DURATION_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * 获取指定文件的时长
     *
     * @param file 文件路径
     * @return 媒体时长, 单位毫秒
     */
    public static long getFileDuration(String file) {
        Long duration = DURATION_CACHE.get(file);
        if (duration != null) {
            return duration;
        }
        MediaMetadataRetriever retr = null;
        try {
            retr = new MediaMetadataRetriever();
            retr.setDataSource(file);
            duration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            DURATION_CACHE.put(file, duration);
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable("MediaMetaDataUtils", "getAudioFileDuration", e);
            // Unreadable files and missing metadata (parseLong throws on a null string) give 0,
            // which is not cached, so the next call for that path tries again.
            duration = 0L;
        } finally {
            if (retr != null) {
                try {
                    retr.release();
                } catch (Exception ignored) {
                }
            }
        }
        return duration;
    }

    public static String formatDuration(long duration) {
        return DURATION_FORMAT.format(duration);
    }
}
