/*
 * Watches a content URI and reports new screenshot files to subclasses through onScreenshotFound.
 * On each change it reads the display name and file path of the last row. It reports the file only
 * when all of these hold: the file was modified after startTime and within the last ten seconds;
 * its path contains "screenshot" in any letter case; the previous pass did not fail; and the path
 * differs from the last one seen.
 */
package com.syvonix.finochat.repository;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public abstract class ScreenshotObserver extends ContentObserver {
   private final Context context;
   /**
    * Path of the last row that passed the time check; it keeps repeated change events for one file
    * from reporting it twice.
    */
   private String lastPath;
   private long startTime;
   /**
    * Set after an exception so the next file inside the time window is not reported; that pass
    * clears it again.
    */
   private boolean skipNext;

   private final boolean isScreenshot(String path) {
      boolean result = false;
      if(path != null) {
         String lowerPath = path.toLowerCase();
         if(StringsKt.contains((CharSequence)lowerPath, (CharSequence)"screenshot", false)) {
            result = true;
         }
      }

      return result;
   }

   public final void setStartTime(long startTime) {
      this.startTime = startTime;
   }

   protected abstract void onScreenshotFound(@NotNull String path, @NotNull String fileName);

   @Override
   public void onChange(boolean selfChange, @NotNull Uri uri) {
      Cursor cursor = null;

      try {
         cursor = this.context.getContentResolver().query(uri, new String[]{"_display_name", "_data"}, (String)null, (String[])null, (String)null);
         // An empty or missing cursor ends the pass without touching lastPath or skipNext.
         if(cursor != null && cursor.moveToLast()) {
            int nameIndex = cursor.getColumnIndex("_display_name");
            int pathIndex = cursor.getColumnIndex("_data");
            String fileName = cursor.getString(nameIndex);
            String path = cursor.getString(pathIndex);
            // File.lastModified returns 0 for a missing file, which fails the startTime check
            // while startTime is positive.
            long lastModified = new File(path).lastModified();
            // Only files written after the start time and within the last 10 seconds count
            if(lastModified > this.startTime && lastModified >= System.currentTimeMillis() - 10000) {
               // For example, with the clock at 100000, startTime 90000 and a file modified at
               // 95000, the time check passes and this test decides whether it is reported.
               if(this.isScreenshot(path) && !this.skipNext && (this.lastPath == null || !Intrinsics.areEqual(this.lastPath, path))) {
                  this.onScreenshotFound(path, fileName);
               }

               // Recorded and reset for every file inside the window, whether or not it was a
               // screenshot.
               this.lastPath = path;
               this.skipNext = false;
            }
         }
      } catch (Throwable e) {
         AppLogger.logErrorWithThrowable("ScreenShotObserver", "error", e);
         this.skipNext = true;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      super.onChange(selfChange, uri);
   }

   public ScreenshotObserver(@NotNull Context context, @NotNull Handler handler) {
      super(handler);
      this.context = context;
      this.startTime = System.currentTimeMillis();
   }

   // Uses a main-looper handler when bit 2 of mask is set
   public ScreenshotObserver(Context context, Handler handler, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? new Handler(Looper.getMainLooper()) : handler);
   }
}
