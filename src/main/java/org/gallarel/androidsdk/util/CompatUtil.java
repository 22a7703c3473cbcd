/*
 * Wraps a file output stream in gzip compression, choosing the constructor by the running Android
 * API level.
 */
package org.gallarel.androidsdk.util;

import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class CompatUtil {
    public static GZIPOutputStream createGzipOutputStream(FileOutputStream fileOutputStream) throws IOException {
        // Only an exact KitKat match takes the two-argument form with sync flush turned off; every
        // other level, older or newer, falls through to the default constructor.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return new GZIPOutputStream(fileOutputStream, false);
        }
        return new GZIPOutputStream(fileOutputStream);
    }
}
