package com.syvonix.utility.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void getScreenSize(Context context, Point size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        size.set(metrics.widthPixels, metrics.heightPixels);
    }
}
