package com.syvonix.lib.applet.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap decodeFile(File file, BitmapFactory.Options options) {
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** Height over width; 0 for a missing or empty bitmap. */
    public static float getAspectRatio(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0) {
            return 0f;
        }
        return (float) bitmap.getHeight() / bitmap.getWidth();
    }
}
