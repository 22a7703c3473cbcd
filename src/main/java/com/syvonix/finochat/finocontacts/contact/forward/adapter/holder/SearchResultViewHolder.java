package com.syvonix.finochat.finocontacts.contact.forward.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.contact.forward.search.SearchResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for every row in ForwardSearchAdapter; bind gets the row position as well so layouts
 * can depend on it.
 */
public abstract class SearchResultViewHolder extends RecyclerView.ViewHolder {

    public static final Companion Companion = new Companion(null);

    public SearchResultViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    public abstract void bind(@NotNull SearchResult searchResult, int position);

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Highlights every match of keyText in str, ignoring case, each with its own wrap of the span.
         */
        public final void highlightKeyword(
                @NotNull String str,
                @NotNull String keyText,
                @NotNull TextView textView,
                @NotNull ForegroundColorSpan span) {
            Intrinsics.checkParameterIsNotNull(str, "str");
            Intrinsics.checkParameterIsNotNull(keyText, "keyText");
            Intrinsics.checkParameterIsNotNull(textView, "textView");
            Intrinsics.checkParameterIsNotNull(span, "span");

            // The search starts again one character after each match, so overlapping matches are
            // found too: "aa" in "aaa" matches at 0 and 1. Each match gets its own wrap of the
            // span, so every match is colored.
            int start = StringsKt.indexOf(str, keyText, 0, true);
            if (start > -1) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);

                while (start > -1) {
                    spannableStringBuilder.setSpan(
                            android.text.style.CharacterStyle.wrap(span),
                            start, keyText.length() + start,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    start++;
                    start = StringsKt.indexOf(str, keyText, start, true);
                }

                textView.setText(spannableStringBuilder);
            } else {
                // With no match the plain text is set, which clears any highlight left from an
                // earlier bind.
                textView.setText(str);
            }
        }
    }
}
