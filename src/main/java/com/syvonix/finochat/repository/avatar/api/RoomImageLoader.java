/*
 * Declares room avatar loading into an ImageView from a room, from a room with an optional
 * summary, or from a direct URL, plus an asynchronous lookup of a room's avatar URL as a Single.
 * ImageLoaderUtil supplies static helpers that take the loader explicitly along with a bit mask
 * and a marker object. Each helper resolves cacheImage from the mask and then forwards to the
 * matching interface method.
 */
package com.syvonix.finochat.repository.avatar.api;

import android.content.Context;
import android.widget.ImageView;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;

public interface RoomImageLoader {

    void loadRoom(@NotNull Context context,
                  @NotNull MXSession session,
                  @NotNull Room room,
                  @NotNull ImageView imageView);

    void loadRoomWithSummary(@NotNull Context context,
                             @NotNull MXSession session,
                             @NotNull Room room,
                             @Nullable RoomSummary summary,
                             @NotNull ImageView imageView,
                             boolean cacheImage);

    void loadUrl(@NotNull Context context,
                 @NotNull String url,
                 @NotNull ImageView imageView,
                 boolean cacheImage);

    @NotNull
    Single<String> roomAvatarUrl(@NotNull Context context,
                             @NotNull MXSession session,
                             @NotNull Room room);

    /**
     * Each helper accepts only a null marker: a non-null one throws UnsupportedOperationException
     * before the loader is reached.
     */
    final class ImageLoaderUtil {

        /*
         * Default-argument helpers: a set bit in the mask makes cacheImage fall back to false.
         */

        public static void loadRoomWithSummary(RoomImageLoader loader,
                                               Context context,
                                               MXSession session,
                                               Room room,
                                               RoomSummary summary,
                                               ImageView imageView,
                                               boolean cacheImage,
                                               int mask,
                                               Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: load");
            }
            // 0x20 is bit 5, matching cacheImage's place as the sixth parameter of
            // loadRoomWithSummary. With that bit set, a passed true becomes false; with it clear,
            // the passed value is kept, and other bits are ignored.
            if ((mask & 0x20) != 0) {
                cacheImage = false;
            }
            loader.loadRoomWithSummary(context, session, room, summary, imageView, cacheImage);
        }

        public static void loadUrl(RoomImageLoader loader,
                                   Context context,
                                   String url,
                                   ImageView imageView,
                                   boolean cacheImage,
                                   int mask,
                                   Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadByUrl");
            }
            // Bit 3 (value 8) matches cacheImage as the fourth parameter of loadUrl. For example,
            // mask 8 turns true into false, while mask 0 or 0x20 leaves the argument as given.
            if ((mask & 8) != 0) {
                cacheImage = false;
            }
            loader.loadUrl(context, url, imageView, cacheImage);
        }
    }

}
