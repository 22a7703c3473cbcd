package com.syvonix.utility.utils;

import android.util.TypedValue;
import android.view.View;

/**
 * dp and sp to pixels with the display metrics of a view's resources.
 */
public final class ViewDimens {
    private ViewDimens() {
    }

    public static float dpToPx(View view, float dp) {
        return ClipboardUtils.dpToPx(view.getContext(), dp);
    }

    public static float spToPx(View view, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, view.getResources().getDisplayMetrics());
    }
}
