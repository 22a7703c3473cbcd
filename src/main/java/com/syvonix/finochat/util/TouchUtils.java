package com.syvonix.finochat.util;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Touch helpers for screens with a text box.
 */
public final class TouchUtils {

    private TouchUtils() {
    }

    /**
     * True when the view is a text box and the touch lands outside it, so the keyboard should go
     * away.
     */
    public static boolean shouldHideKeyboard(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Length limit for names: at most maxLength characters, a lone space is dropped.
     */
    public static InputFilter lengthFilter(int maxLength) {
        return new MaxLengthInputFilter(maxLength);
    }

    /**
     * Keeps emoji and other pictographs (surrogate pairs, symbols) out of names; other text passes.
     */
    public static InputFilter textFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                int type = Character.getType(c);
                if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept.toString();
        };
    }

    /**
     * The text with every occurrence of key (any case) drawn in color; the text as it is when key
     * is empty.
     */
    public static CharSequence highlight(int color, String text, String key) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (text == null || key == null || key.isEmpty()) {
            return spannable;
        }
        String lower = text.toLowerCase();
        String lowerKey = key.toLowerCase();
        for (int i = lower.indexOf(lowerKey); i >= 0; i = lower.indexOf(lowerKey, i + lowerKey.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + lowerKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
