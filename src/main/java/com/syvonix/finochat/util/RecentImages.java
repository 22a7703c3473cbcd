/*
 * Queries MediaStore for recent JPEG and PNG images from the camera folder or with screenshot
 * paths and returns them as MediaItems, newest first. It also holds a lazily created shared list
 * of path strings, and fixes the DCIM camera folder path once when the class loads.
 */
package com.syvonix.finochat.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RecentImages {
   @NotNull
   private static final Lazy recentNoticedImagesLazy;
   @NotNull
   private static final String[] PROJECTION;
   @NotNull
   private static final String CAMERA_DIR;

   @NotNull
   @SuppressWarnings("unchecked")
   public static final List<String> getRecentNoticedImages() {
      return (List<String>)recentNoticedImagesLazy.getValue();
   }

   @NotNull
   public static final List<MediaItem> queryRecentTakenImages(@NotNull ContentResolver contentResolver, long after, int limitEach) {
      try {
         // The row limit is applied while reading the cursor, since the provider may reject a LIMIT
         // in the sort clause.
         Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, "(mime_type=? OR mime_type=?) AND datetaken>?", new String[]{"image/jpeg", "image/png", String.valueOf(System.currentTimeMillis() - after)}, "datetaken DESC");
         List<MediaItem> items = new ArrayList<>();
         Closeable closeable = cursor;
         Throwable cause = null;
         try {
            int read = 0;
            // read counts rows scanned, including ones the path filter drops, and is checked
            // before moveToNext, so limitEach caps rows read rather than items returned: with
            // limitEach = 5 and two non-camera rows among the first five, three items come back.
            while (cursor != null && (limitEach < 0 || read++ < limitEach) && cursor.moveToNext()) {
               String path = cursor.getString(cursor.getColumnIndex("_data"));
               // Keep only images from the camera folder or screenshots
               if (!StringsKt.startsWith(path, CAMERA_DIR, false)) {
                  // Lower-casing lets "Screenshots" or "SCREENSHOT" pass the case-sensitive
                  // contains check.
                  String lowerPath = path.toLowerCase();
                  if (!StringsKt.contains(lowerPath, "screenshot", false)) {
                     continue;
                  }
               }
               long id = cursor.getLong(cursor.getColumnIndex("_id"));
               String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
               long size = cursor.getLong(cursor.getColumnIndex("_size"));
               String data = cursor.getString(cursor.getColumnIndex("_data"));
               long dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
               items.add(new MediaItem(id, mimeType, size, data, dateTaken));
            }
         } catch (Throwable t) {
            cause = t;
            throw t;
         } finally {
            // Closes the cursor whether or not reading failed; a failure while closing is added to
            // the original error instead of replacing it.
            CloseableKt.closeFinally(closeable, cause);
         }
         return items;
      } catch (Exception e) {
         e.printStackTrace();
         return CollectionsKt.emptyList();
      }
   }

   static {
      File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
      CAMERA_DIR = dcimDir.getAbsolutePath() + "/Camera/";
      recentNoticedImagesLazy = LazyKt.lazy(new Function0<List<String>>() {
         @Override
         public List<String> invoke() {
            return new ArrayList<String>();
         }
      });
      PROJECTION = new String[]{"_id", "mime_type", "_size", "datetaken", "_data"};
   }
}
