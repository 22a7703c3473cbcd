/*
 * Displays one tag name in a search result row, colours every case-insensitive occurrence of the
 * keyword, hides the divider on the last row and forwards clicks to an optional listener. The
 * constructor finds the name and divider views and builds a template span from the TP_color_normal
 * theme attribute. bind runs the shared Highlighter, which replaces the plain text with a spanned
 * copy when the keyword occurs. Highlighter keeps no state, so one static instance serves every
 * holder.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.tags.search.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.relationship.tags.search.ItemClickListener;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.utility.utils.ResourceKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TagViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final View divider;
    /**
     * Used only as a template; Highlighter applies wrapped copies of it, never this object itself.
     */
    private final ForegroundColorSpan highlightSpan;
    @Nullable
    private final ItemClickListener listener;
    public static final Highlighter highlighter = new Highlighter(null);


    @Nullable
    public final ItemClickListener getListener() {
        return this.listener;
    }

    public final void bind(@NotNull CharSequence name, boolean isLast, @NotNull String keyWord) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(keyWord, "keyWord");
        TextView nameView = this.nameView;
        Intrinsics.checkExpressionValueIsNotNull(nameView, "nameView");
        // The plain text set here is overwritten by highlight below, which sets the text again,
        // spanned when the keyword matches.
        nameView.setText(name);
        Highlighter textHighlighter = highlighter;
        String text = name.toString();
        TextView highlightTarget = this.nameView;
        Intrinsics.checkExpressionValueIsNotNull(highlightTarget, "nameView");
        textHighlighter.highlight(text, keyWord, highlightTarget, this.highlightSpan);
        View dividerView = this.divider;
        Intrinsics.checkExpressionValueIsNotNull(dividerView, "divider");
        // The divider shows on every row except the last.
        ViewExtensionsKt.setVisible(dividerView, !isLast);
        // Registered again on each bind because holders are recycled; the new listener replaces
        // the old one and captures this bind's name, so a click reports the name currently shown.
        this.itemView.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ItemClickListener clickListener = TagViewHolder.this.getListener();
                if (clickListener != null) {
                    clickListener.onItemClick(name);
                }

            }
        }));
    }

    public TagViewHolder(@NotNull View itemView, @Nullable ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.nameView = (TextView) itemView.findViewById(R.id.name);
        this.divider = itemView.findViewById(R.id.divider);
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
        // Read from the row's context at creation, so the highlight colour follows that context's
        // theme.
        int color = ResourceKt.attrColor(context, R.attr.TP_color_normal);
        this.highlightSpan = new ForegroundColorSpan(color);
    }

    public static final class Highlighter {
        // Marks every case-insensitive occurrence of keyText in str with the given span.
        public final void highlight(@NotNull String str, @NotNull String keyText, @NotNull TextView textView, @NotNull ForegroundColorSpan span) {
            Intrinsics.checkParameterIsNotNull(str, "str");
            Intrinsics.checkParameterIsNotNull(keyText, "keyText");
            Intrinsics.checkParameterIsNotNull(textView, "textView");
            Intrinsics.checkParameterIsNotNull(span, "span");
            CharSequence text = (CharSequence) str;
            int index = StringsKt.indexOf(text, keyText, 0, true);
            if (index > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);

                // Searching resumes at index + 1 rather than at end, so overlapping matches are
                // coloured too: key "aa" in "aaa" gives spans [0,2) and [1,3), and key "TAG" in
                // "Tag tag" gives [0,3) and [4,7).
                for (; index > -1; index = StringsKt.indexOf(text, keyText, index + 1, true)) {
                    int start = index;
                    int end = index + keyText.length();
                    // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Each match gets its own wrap of the span,
                    // so every match stays coloured.
                    builder.setSpan(android.text.style.CharacterStyle.wrap(span), start, end, 33);
                }

                textView.setText(builder);
            } else {
                // With no match the unspanned text is set, which clears a highlight left by an
                // earlier bind of a recycled row.
                textView.setText(text);
            }

        }

        private Highlighter() {
        }

        /**
         * Ignores its marker argument and delegates to the private constructor; the static
         * instance is built through it with null.
         */
        public Highlighter(DefaultConstructorMarker marker) {
            this();
        }

      }
}
