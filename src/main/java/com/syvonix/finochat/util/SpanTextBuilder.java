/*
 * Helpers for building styled text with SpannableStringBuilder: appending, wrapping a plain
 * sequence, and attaching spans, including clickable ones, to index ranges.
 */
package com.syvonix.finochat.util;

import android.text.SpannableStringBuilder;
import android.view.View;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

public final class SpanTextBuilder {

        @NotNull
        public final SpannableStringBuilder plus(@NotNull SpannableStringBuilder builder, @NotNull CharSequence other) {
            // Mutates and returns the same builder, so chained plus calls all append to one
            // object.
            builder.append(other);

            return builder;
        }

        @NotNull
        public final SpannableStringBuilder unaryPlus(@NotNull CharSequence receiver) {
            SpannableStringBuilder spannableStringBuilder = SpannableStringBuilder.valueOf(receiver);

            return spannableStringBuilder;
        }

        /**
         * A separate span object is attached to each range; the text is built lazily by the
         * supplier.
         */
        @NotNull
        public final SpannableStringBuilder clickSpan(@NotNull final Function1<? super View, Unit> click,
                                                      final boolean underline,
                                                      @NotNull final IntRange[] ranges,
                                                      @NotNull Function0<? extends CharSequence> text) {
            CharSequence result = text.invoke();
            // With no ranges, span gets an empty array and covers the whole text with one
            // clickable span.
            if (ranges.length == 0) {
                return span(new UnderlineClickableSpan(click, underline), result, Arrays.copyOf(ranges, ranges.length));
            }
            for (IntRange range : ranges) {
                // Each pass rewraps the previous result, and valueOf returns an existing
                // SpannableStringBuilder as it is, so the spans build up on one builder.
                result = span(new UnderlineClickableSpan(click, underline), result, range);
            }
            return SpannableStringBuilder.valueOf(result);
        }

        // Without ranges the span covers the whole text.
        @NotNull
        public final SpannableStringBuilder span(@NotNull Object span,
                                                 @NotNull CharSequence text,
                                                 @NotNull IntRange... ranges) {
            SpannableStringBuilder str = SpannableStringBuilder.valueOf(text);
            IntRange[] targetRanges = (ranges.length == 0) ? new IntRange[]{new IntRange(0, text.length())} : ranges;

            for (IntRange range : targetRanges) {
                // setSpan treats its end as exclusive while IntRange.getLast is inclusive, so
                // range 2..5 marks characters 2 to 4; the default range 0..length therefore
                // reaches the last character.
                str.setSpan(span, range.getFirst(), range.getLast(), 33);
            }

            return str;
        }

}
