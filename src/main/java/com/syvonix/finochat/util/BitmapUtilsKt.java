package com.syvonix.finochat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Small bitmap helpers. */
public final class BitmapUtilsKt {

    private BitmapUtilsKt() {
    }

    /** Decodes a picture file; null when the file is missing or not a picture. */
    public static Bitmap decodeFile(File file, BitmapFactory.Options options) {
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** Width divided by height; 0 for a null or empty bitmap. */
    public static float aspectRatio(Bitmap bitmap) {
        if (bitmap == null || bitmap.getHeight() == 0) {
            return 0f;
        }
        return (float) bitmap.getWidth() / bitmap.getHeight();
    }
}
