/*
 * Provides one shared highlighter, created in the static initializer and reached through instance,
 * whose highlight method wraps text in a SpannableString and colors a single match.
 */
package com.syvonix.finoapplet.highlight;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class TextHighlighter {
    public static final TextHighlighter instance;

    private TextHighlighter() {
    }

    static {
        TextHighlighter highlighter = new TextHighlighter();
        instance = highlighter;
    }

    /**
     * Colors the first occurrence of target inside source; returns null only when source is null.
     */
    @Nullable
    public final SpannableString highlight(@Nullable String source, @Nullable String target, int color) {
        SpannableString result;
        if(source == null) {
            result = (SpannableString)null;
        } else {
            SpannableString spannableString = new SpannableString((CharSequence)source);
            CharSequence targetSequence = (CharSequence)target;
            // A null or blank target, or one longer than source, cannot be colored, so a plain
            // copy without spans is returned.
            if(targetSequence == null || StringsKt.isBlank(targetSequence) == true || target.length() > source.length()) {
                return new SpannableString((CharSequence)source);
            }

            byte index = 0;
            // Searches case-sensitively from index 0, so in "abcabc" the target "bc" is found at 1
            // and the later match stays uncolored.
            int targetStartPos = StringsKt.indexOf((CharSequence)source, target, index, false);
            if(targetStartPos == -1) {
                return new SpannableString((CharSequence)source);
            }

            // The span runs from the start up to start plus length, excluding the end; for "bc" at
            // 1 that is the range 1 to 3.
            int targetEndPos = target.length() + targetStartPos;
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannableString.setSpan(span, targetStartPos, targetEndPos, 17);
            result = spannableString;
        }

        return result;
    }
}
