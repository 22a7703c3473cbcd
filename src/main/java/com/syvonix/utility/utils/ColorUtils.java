package com.syvonix.utility.utils;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Colours given as strings by the server, with a colour resource to fall back on.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Sets the text colour from a string such as "#FF3300"; a blank or unparsable string uses the
     * colour resource instead, and a resource of 0 leaves the colour as it is.
     */
    public static void setTextColor(TextView view, String color, int colorRes) {
        if (!TextUtils.isEmpty(color)) {
            try {
                view.setTextColor(Color.parseColor(color.trim()));
                return;
            } catch (IllegalArgumentException ignored) {
                // falls back to the resource
            }
        }
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
    }
}
